/*
 * Runnable that makes the zoom view, reached through a decoder's image cache, redraw.
 */
package fr.belrebex.cozmic_zoom;

class InvalidateTask implements Runnable
{
	final ZoomView.ImageCache.BitmapDecoder decoder;

	InvalidateTask(ZoomView.ImageCache.BitmapDecoder decoder)
	{
		this.decoder = decoder;
	}

	@Override public void run()
	{
		decoder.imageCache.zoomView.invalidate();
	}
}

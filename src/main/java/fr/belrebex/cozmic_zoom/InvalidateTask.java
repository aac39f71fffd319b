package fr.belrebex.cozmic_zoom;

class InvalidateTask implements Runnable
{
	final ZoomView.ImageCache.BitmapDecoder This;

	InvalidateTask(ZoomView.ImageCache.BitmapDecoder decoder)
	{
		this.This = decoder;
	}

	/**
	 * Asks the zoom view, reached through the decoder's image cache, to redraw.
	 */
	@Override public void run()
	{
		This.imageCache.zoomView.invalidate();
	}
}

/*
 * Media completion callback bound to a show activity. When playback reaches its end, no code runs
 * here.
 */
package fr.belrebex.cozmic_zoom;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener
{
	final ShowActivity activity;

	CompletionListener(ShowActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onCompletion(MediaPlayer mp)
	{
	}
}

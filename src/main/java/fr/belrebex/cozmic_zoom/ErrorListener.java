/*
 * Media error callback that shows the framework's what/extra error codes in a short toast on the
 * show activity.
 */
package fr.belrebex.cozmic_zoom;

import android.media.MediaPlayer;
import android.widget.Toast;

class ErrorListener implements MediaPlayer.OnErrorListener
{
	final ShowActivity activity;

	ErrorListener(ShowActivity activity)
	{
		this.activity = activity;
	}

	@Override public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Toast.makeText(activity, "Error: " + what + '/' + extra, Toast.LENGTH_SHORT).show();
		// Returning false reports the error as unhandled, so the player goes on to call its
		// completion listener.
		return false;
	}
}

/*
 * Media prepared callback that hides the activity's progress bar and starts the video view once
 * the media is ready.
 */
package fr.belrebex.cozmic_zoom;

import android.media.MediaPlayer;
import android.view.View;

class PreparedListener implements MediaPlayer.OnPreparedListener
{
	final ShowActivity activity;

	PreparedListener(ShowActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onPrepared(MediaPlayer mp)
	{
		activity.progressBar.setVisibility(View.INVISIBLE);
		activity.videoView.start();
	}
}

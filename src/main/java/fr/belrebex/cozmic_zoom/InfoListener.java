/*
 * Media info callback that shows the activity's progress bar while playback buffers and hides it
 * when buffering ends.
 */
package fr.belrebex.cozmic_zoom;

import android.media.MediaPlayer;
import android.view.View;

class InfoListener implements MediaPlayer.OnInfoListener
{
	final ShowActivity activity;

	InfoListener(ShowActivity activity)
	{
		this.activity = activity;
	}

	@Override public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			activity.progressBar.setVisibility(View.VISIBLE);
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			activity.progressBar.setVisibility(View.INVISIBLE);
		// The info is never consumed. Codes other than the two buffering events are ignored.
		return false;
	}
}

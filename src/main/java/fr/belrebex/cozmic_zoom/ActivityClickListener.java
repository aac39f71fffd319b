/*
 * Click handler that sends every click on its view to the activity's action bar toggle.
 */
package fr.belrebex.cozmic_zoom;

import android.view.View;

class ActivityClickListener implements View.OnClickListener
{
	final CozmicZoomActivity activity;

	ActivityClickListener(CozmicZoomActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		activity.toggleActionBar();
	}
}

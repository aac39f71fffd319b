/*
 * Touch handler that toggles the activity's info panel when a finger first goes down. Every other
 * touch action is left unconsumed.
 */
package fr.belrebex.cozmic_zoom;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener implements View.OnTouchListener
{
	final CozmicZoomActivity activity;

	ActivityTouchListener(CozmicZoomActivity activity)
	{
		this.activity = activity;
	}

	@Override public boolean onTouch(View v, MotionEvent event)
	{
		boolean handled = false;
		// Masking removes the pointer index bits. A second finger reports ACTION_POINTER_DOWN, so
		// it does not toggle the panel.
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			activity.toggleInfoPanel();
			handled = true;
		}
		return handled;
	}
}

/*
 * Touch handler that stops and hides the swipe animation view on any touch, without consuming the
 * event.
 */
package fr.belrebex.cozmic_zoom;

import android.view.MotionEvent;
import android.view.View;

class SwipeHideListener implements View.OnTouchListener
{
	final SwipeAnimationView view;

	SwipeHideListener(SwipeAnimationView view)
	{
		this.view = view;
	}

	@Override public boolean onTouch(View v, MotionEvent event)
	{
		view.clearAnimation();
		view.setVisibility(View.GONE);
		return false;
	}
}

/*
 * Wraps the platform ScaleGestureDetector and forwards its begin, scale and end callbacks to a
 * Listener. It passes itself in place of the platform detector, so listeners only deal with this
 * class. Touch events must be fed in through onTouchEvent, and getScaleFactor gives the factor of
 * the current step.
 */
package fr.belrebex.lib.view.gesture.compat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection on the platform's ScaleGestureDetector, reported to a Listener.
 */
public class ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
	public interface Listener {
		boolean onScaleBegin(ScaleDetector detector);
		boolean onScale(ScaleDetector detector);
		void onScaleEnd(ScaleDetector detector);
	}

	private final ScaleGestureDetector detector;
	private final Listener listener;

	public ScaleDetector(Context context, Listener listener) {
		this.listener = listener;
		// The detector is created with this wrapper as its callback, so its events come back
		// through the overrides below.
		this.detector = new ScaleGestureDetector(context, this);
		// Pinches only: a one-finger drag after a double tap stays a scroll.
		this.detector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		return listener.onScaleBegin(this);
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		return listener.onScale(this);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
		listener.onScaleEnd(this);
	}
}

/*
 * Finishes the held activity when run, so that closing it can be posted or scheduled as a
 * Runnable.
 */
package fr.belrebex.lib;

import android.app.Activity;

final class ActivityCloseRunnable implements Runnable {
	final Activity activity;

	ActivityCloseRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}

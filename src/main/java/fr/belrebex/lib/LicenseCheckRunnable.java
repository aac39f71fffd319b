/*
 * Creates a b_2 for the activity and registers a LicenseCallback pointing back to this runnable
 * and that instance. It then passes the key stored under the activity's package name in
 * Licensing.packageKeys.
 */
package fr.belrebex.lib;

import android.app.Activity;

import b.d.a.b_2;

final class LicenseCheckRunnable implements Runnable {
	final Activity activity;
    final Runnable callback;

	LicenseCheckRunnable(Activity activity,
                         Runnable callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
        final b_2 self = new b_2(activity);
        self.a(new LicenseCallback(this, self));
        self.a((String) Licensing.packageKeys.get(activity.getPackageName()));
	}
}

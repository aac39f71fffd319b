/*
 * Forwards a license checker's completion to Licensing.Verification.complete, passing along the
 * activity that the check was started for.
 */
package fr.belrebex.lib;

import android.app.Activity;

final class ActivityCallback implements LicenseChecker.LicenseCallback {
	final Activity activity;

	ActivityCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		Licensing.Verification.complete(activity);
	}
}

/*
 * Shows the invalid-license message as a long toast, then finishes the activity. The toast is
 * created first so it is queued before the activity closes.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.widget.Toast;

final class LicenseInvalidRunnable implements Runnable {
	final Activity activity;

	LicenseInvalidRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, StringIds.dialog_message_license_invalid,
				Toast.LENGTH_LONG).show();
		activity.finish();
	}
}

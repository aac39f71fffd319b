/*
 * Keeps the store this build is sold on as a mutable static that defaults to GooglePlay. It also
 * builds the licence-check dialogs. Both builders create dialogs that cannot be cancelled and have
 * a single OK button, and they return them without showing them, so the caller shows them.
 * showErrorDialog wraps onClose in a RunOnClickListener for that button. Verification.complete
 * thanks the user with a long toast.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * The store this build is sold on, and the dialogs of the licence checks.
 */
public class Licensing {
	public enum Store { GooglePlay, Amazon, Samsung, LG, Fuhu, ToysRUs }

	public static Store store = Store.GooglePlay;

	/**
	 * The store licensing keys by package name. This build holds none.
	 */
	static final Map<String, String> packageKeys = new HashMap<>();

	/**
	 * Adds the error message of a failed check to the activity carried by ActivityHolder.
	 */
	static class LicenseContext extends ActivityHolder {
		String error;
	}

	static class Verification {
		/**
		 * Called once a licence key has been verified.
		 */
		static void complete(Activity activity) {
			Toast.makeText(activity, StringIds.thanks_for_support, Toast.LENGTH_LONG).show();
		}
	}

	static AlertDialog showDialog(Activity activity, int titleId, int messageId,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(StringIds.ok, listener)
				.create();
	}

	static AlertDialog showErrorDialog(Activity activity, int titleId, String message,
			Runnable onClose) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(titleId)
				.setMessage(message)
				.setPositiveButton(StringIds.ok, new RunOnClickListener(onClose))
				.create();
	}
}

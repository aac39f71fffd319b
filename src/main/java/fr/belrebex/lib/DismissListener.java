/*
 * Dialog button listener whose click only dismisses its dialog, leaving the activity running.
 */
package fr.belrebex.lib;

import android.content.DialogInterface;

/**
 * Closes the warning; the activity goes on.
 */
final class DismissListener implements DialogInterface.OnClickListener {
	final WarningDialogTask task;

	DismissListener(WarningDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

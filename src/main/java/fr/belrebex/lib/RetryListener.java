/*
 * On click, builds a LicenseCheckRunnable for the activity in the task's context and calls run()
 * directly on the clicking thread.
 */
package fr.belrebex.lib;

import android.content.DialogInterface;

/**
 * Runs the store's licence check again for the activity that the dialog task was shown for.
 */
final class RetryListener implements DialogInterface.OnClickListener {
	final LicenseDialogTask task;

	RetryListener(LicenseDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new LicenseCheckRunnable(task.context.activity, task).run();
	}
}

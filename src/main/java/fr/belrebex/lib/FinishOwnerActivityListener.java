/*
 * Dialog button listener that finishes whichever activity the holder references at the moment the
 * button is clicked, not when the listener was built.
 */
package fr.belrebex.lib;

import android.content.DialogInterface;

@SuppressWarnings("WeakerAccess")
class FinishOwnerActivityListener implements DialogInterface.OnClickListener {
    final ActivityHolder owner;

    FinishOwnerActivityListener(ActivityHolder owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
	}
}

/*
 * Dialog button handler that opens the store page for the full package, whichever button was
 * pressed.
 */
package fr.belrebex.cozmic_zoom;

import android.content.DialogInterface;

class UpgradeDialogListener implements DialogInterface.OnClickListener
{
	final CozmicZoomActivity activity;

	UpgradeDialogListener(CozmicZoomActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		activity.openStore("fr.belrebex.cozmic_zoom.full", null);
	}
}

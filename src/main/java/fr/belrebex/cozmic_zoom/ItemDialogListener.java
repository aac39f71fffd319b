/*
 * Dialog list handler that opens the store for the name at the tapped row and passes no package.
 */
package fr.belrebex.cozmic_zoom;

import android.content.DialogInterface;

class ItemDialogListener implements DialogInterface.OnClickListener
{
	final CozmicZoomActivity activity;
	final String[] names;

	ItemDialogListener(CozmicZoomActivity activity, String[] names)
	{
		this.activity = activity;
		this.names = names;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		// which indexes names directly, so the array must follow the dialog's item order.
		activity.openStore(null, names[which]);
	}
}

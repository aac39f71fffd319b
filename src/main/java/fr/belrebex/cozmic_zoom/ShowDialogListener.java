/*
 * Click handler that asks the show activity to display its managed dialog with id 1.
 */
package fr.belrebex.cozmic_zoom;

import android.view.View;

class ShowDialogListener implements View.OnClickListener
{
	final ShowActivity activity;

	ShowDialogListener(ShowActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		activity.showDialog(1);
	}
}

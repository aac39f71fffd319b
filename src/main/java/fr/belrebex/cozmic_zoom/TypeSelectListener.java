/*
 * Dialog list handler that starts a search for the helper's stored title with the engine on the
 * tapped row.
 */
package fr.belrebex.cozmic_zoom;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class TypeSelectListener implements DialogInterface.OnClickListener
{
	final WebSearchHelper owner;
	final ArrayAdapter adapter;

	TypeSelectListener(WebSearchHelper owner, ArrayAdapter adapter)
	{
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override public void onClick(DialogInterface dialog, int which)
	{
		// The adapter must be the dialog's own, so which maps to the engine shown on that row.
		owner.startSearch(owner.title, (WebSearchHelper.SearchEngine)adapter.getItem(which));
	}
}

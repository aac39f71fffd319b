/*
 * Runnable that shows the helper's shared search dialog for a title and refills its list with the
 * engines to offer.
 */
package fr.belrebex.cozmic_zoom;

import android.widget.ArrayAdapter;

class ShowSearchDialogTask implements Runnable
{
	final WebSearchHelper owner;
	final String title;
	final int mode;

	ShowSearchDialogTask(WebSearchHelper owner, String title, int mode)
	{
		this.owner = owner;
		this.title = title;
		this.mode = mode;
	}

	@Override public void run()
	{
		// The stored copy, later used as the query, has curly apostrophes replaced by plain ones.
		// The dialog title keeps the original text.
		owner.title = title.replace('’', '\'');
		owner.dialog.setTitle(title);
		owner.dialog.show();

		ArrayAdapter adapter = (ArrayAdapter)owner.dialog.getListView().getAdapter();
		// Clearing first drops the engines added the last time the dialog opened.
		adapter.clear();
		// Mode 1 offers only Web and Wikipedia. Any other mode lists the engines chosen for the
		// language.
		if(mode == 1)
		{
			adapter.add(WebSearchHelper.SearchEngine.Web);
			adapter.add(WebSearchHelper.SearchEngine.Wikipedia);
		}
		else
		{
			for(int idx = 0; idx < owner.engines.length; ++idx)
				adapter.add(owner.engines[idx]);
		}
	}
}

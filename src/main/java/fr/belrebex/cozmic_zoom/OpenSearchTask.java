/*
 * Runnable that opens a web search in an external viewer when the app runs under the full package
 * name. Under any other package it shows a toast saying the feature is limited.
 */
package fr.belrebex.cozmic_zoom;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import fr.belrebex.cozmic_zoom.lite_2.R;

class OpenSearchTask implements Runnable
{
	final WebSearchHelper owner;
	final String query;
	final WebSearchHelper.SearchEngine engine;

	OpenSearchTask(WebSearchHelper owner, String query, WebSearchHelper.SearchEngine engine)
	{
		this.owner = owner;
		this.query = query;
		this.engine = engine;
	}

	@Override public void run()
	{
		// The check compares the running package name, so any other build always gets the toast.
		if("fr.belrebex.cozmic_zoom.full".equals(owner.activity.getPackageName()))
		{
			// The URL comes from owner.buildSearchUrl, so the engine and the language decide the
			// target site.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.buildSearchUrl(query, engine)));
			owner.activity.startActivity(intent);
		}
		else
			Toast.makeText(owner.activity, R.string.feature_limited, Toast.LENGTH_LONG).show();
	}
}

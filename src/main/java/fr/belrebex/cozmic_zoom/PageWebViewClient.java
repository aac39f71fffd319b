/*
 * Web view client that keeps followed links inside the same web view. It hides the activity's
 * progress bar once a page finishes loading.
 */
package fr.belrebex.cozmic_zoom;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient
{
	final ShowActivity activity;

	PageWebViewClient(ShowActivity activity)
	{
		this.activity = activity;
	}

	@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return false;
	}

	@Override public void onPageFinished(WebView view, String url)
	{
		activity.progressBar.setVisibility(View.INVISIBLE);
	}
}

/*
 * Routes navigation inside an info WebView. Links under the bundled info assets stay in the view,
 * "changelog:" shows the activity's changelog HTML, and other links open outside the app.
 */
package fr.belrebex.lib;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class InfoWebViewClient extends WebViewClient {
	final InfoActivity activity;
	final String pageName;

	InfoWebViewClient(InfoActivity activity, String pageName) {
		this.activity = activity;
		this.pageName = pageName;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// When the info folder itself loads, the page is replaced by HTML built for pageName. The
		// folder is used as base URL so that relative links resolve inside it.
		if(url.equals("file:///android_asset/info/"))
			view.loadDataWithBaseURL(url, activity.buildHtml(pageName,
					activity.getPageData()), "text/html", "UTF-8", pageName);
		else
			super.onLoadResource(view, url);
	}

	/**
	 * This always returns true, so the WebView never navigates on its own. For one store value,
	 * mailto links only show a support address in a toast.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url.startsWith("file:///android_asset/info/"))
			view.loadUrl(url);
		else
			if(url.equals("changelog:"))
				view.loadData(activity.getChangelogHtml(), "text/html; charset=utf-8", "UTF-8");
			else if(Licensing.store == Licensing.Store.Fuhu &&
					url.startsWith("mailto:")) {
				final String message = activity.getString(
						StringIds.please_send_email) + " support@app.example";
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				
			} else
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}

/*
 * Fills its whole window with a WebView and lets InfoWebViewClient handle loading the info/ asset
 * folder, given index.html as the page name. buildHtml wraps a page body under a heading with the
 * app's label and version. getPageData reads info/index.html, and getChangelogHtml renders
 * info/changelog.txt as HTML. Read failures are rethrown as RuntimeExceptions.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import java.io.IOException;

/**
 * Shows the help pages from the assets under info/.
 */
public class InfoActivity extends Activity {
	private static final String PAGE_NAME = "index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new InfoWebViewClient(this, PAGE_NAME));
		webView.loadUrl("file:///android_asset/info/");
	}

	/**
	 * The page's body from the assets, under a heading with the app's label and version.
	 */
	String buildHtml(String pageName, String data) {
		// pageName doubles as the document title, and data goes into the body as is.
		return "<html><head><meta charset=\"utf-8\"><title>" + pageName + "</title></head><body><h3>"
				+ AppUtils.getAppLabel(this) + " " + AppUtils.getVersionName(this) + "</h3>"
				+ data + "</body></html>";
	}

	String getPageData() {
		try {
			return Utils.readText(getAssets().open("info/" + PAGE_NAME), null);
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}

	String getChangelogHtml() {
		try {
			// Html.toHtml takes styled text, so the changelog is first built as a Spanned and then
			// turned back into markup.
			return Html.toHtml(AppUtils.buildChangelogHtml(getAssets().open("info/changelog.txt")));
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Links info pages shown in web views to external web searches. configure prepares a WebView and
 * exposes a new helper to page script under the name z. formatInfoHtml rewrites {title} and
 * {title|mode} markers in info text into links that call z.open. open posts a ShowSearchDialogTask
 * that shows the engine list. The tapped row reaches startSearch through TypeSelectListener, and
 * OpenSearchTask then builds the URL with buildSearchUrl. The title field carries the query from
 * the moment the dialog opens until an engine is picked.
 */
package fr.belrebex.cozmic_zoom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.CrashReporter;
import fr.belrebex.lib.Licensing;
import fr.belrebex.lib.Utils;
import fr.belrebex.lib.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebSearchHelper
{
	Activity activity;
	private boolean largeScreen;
	/**
	 * A single dialog is built in the constructor and reused for every search. Its adapter is
	 * refilled each time the dialog opens.
	 */
	AlertDialog dialog;
	/**
	 * Engines offered for any mode other than 1, chosen once from the activity's language.
	 */
	SearchEngine[] engines;
	/**
	 * Query from the last opened dialog. ShowSearchDialogTask sets it and TypeSelectListener reads
	 * it.
	 */
	String title;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public WebSearchHelper(Activity activity)
	{
		this.activity = activity;
		this.engines = enginesFor(CozmicZoomActivity.resolveLanguage(activity));
		// True only for extra-large screen layouts. Those get the desktop Wikipedia site instead
		// of the mobile one.
		this.largeScreen = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setIcon(android.R.drawable.ic_dialog_info);
		ArrayAdapter<SearchEngine> adapter = new ArrayAdapter<SearchEngine>(activity, android.R.layout.select_dialog_item);
		// The listener holds the same adapter so it can map a tapped row back to its engine.
		b.setAdapter(adapter, new TypeSelectListener(this, adapter));
		dialog = b.create();
	}

	/**
	 * Each call adds a fresh helper built on the view's context. That context must be an Activity,
	 * or the cast throws.
	 */
	public static void configure(WebView webView)
	{
		webView.setVerticalFadingEdgeEnabled(true);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultFontSize(webView.getContext().getResources().getInteger(R.integer.font_size));
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setSupportZoom(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setOnLongClickListener(new LongClickBlocker());
		// For one store value the script interface is left out. In that case the z.open links in
		// formatted pages have nothing to call.
		if(Licensing.store != Licensing.Store.ToysRUs)
			webView.addJavascriptInterface(new WebSearchHelper((Activity)webView.getContext()), "z");
		ViewUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Example: "See {Mars|1} now" becomes "See <a onclick="z.open('Mars',1)">Mars</a> now".
	 * Without a bar the mode is 0. The rewritten text is then placed into format with the language
	 * as the first argument and the text as the second.
	 */
	public static String formatInfoHtml(Activity activity, String format, String info)
	{
		StringBuilder buffer = new StringBuilder(info.length());
		int index = info.indexOf('{');
		try
		{
			if(index >= 0)
				buffer.append(info.substring(0, index));
			else
				buffer.append(info);
			while(index >= 0)
			{
				int end = info.indexOf('}', index + 1);
				int separator = Utils.indexOfRange(info, '|', index + 1, end);
				int mode = 0;
				if(separator >= 0)
					mode = Integer.valueOf(info.substring(separator + 1, end));
				String title;
				if(separator < 0)
					title = info.substring(index + 1, end);
				else
					title = info.substring(index + 1, separator);
				buffer.append("<a onclick=\"z.open('");
				buffer.append(title);
				buffer.append("',");
				buffer.append(mode);
				buffer.append(")\">");
				buffer.append(title);
				buffer.append("</a>");
				// Scanning resumes after the closing brace. Text between markers is copied
				// unchanged.
				index = info.indexOf('{', end + 1);
				if(index >= 0)
					buffer.append(info.substring(end + 1, index));
				else
					buffer.append(info.substring(end + 1));
			}
		}
		catch(StringIndexOutOfBoundsException ex)
		{
			// An unclosed brace makes a substring call throw. The exception is logged, and the
			// text built so far is still formatted and returned.
			CrashReporter.logException(ex);
		}
		return String.format(format, CozmicZoomActivity.resolveLanguage(activity), buffer);
	}

	/**
	 * Called from script off the UI thread, so the work is posted to it.
	 */
	@JavascriptInterface
	public void open(String title, int mode)
	{
		// Mode 1 limits the dialog to Web and Wikipedia.
		activity.runOnUiThread(new ShowSearchDialogTask(this, title, mode));
	}

	final String buildSearchUrl(String query, SearchEngine engine)
	{
		String termsEnc;
		try
		{
			termsEnc = URLEncoder.encode(query, "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			// Java always supports UTF-8, so this wrap only satisfies the checked exception.
			throw new RuntimeException(ex);
		}
		switch(engine)
		{
			case DavidDarling:
				return "https://www.google.com/search?output=googleabout&q=site:daviddarling.info/encyclopedia+" + termsEnc + "#ires";
			case FuturaSciences:
				return "https://www.google.com/search?output=googleabout&q=site:www.futura-sciences.com+" + termsEnc + "#ires";
			case HowStuffWorks:
				return "http://www.howstuffworks.com/search.php?terms=" + termsEnc;
			case Wikipedia:
				return "http://" + CozmicZoomActivity.resolveLanguage(activity) + (largeScreen ? "" : ".m") + ".wikipedia.org/w/?search=" + termsEnc;
			case Wolfram:
				return "https://www.google.com/search?output=googleabout&q=site:scienceworld.wolfram.com+" + termsEnc + "#ires";
			default:
				return "https://www.google.com/search?output=googleabout&q=" + termsEnc + "#ires";
		}
	}

	final void startSearch(String query, SearchEngine engine)
	{
		// OpenSearchTask decides on the UI thread between opening the URL and showing the
		// limited-feature toast.
		activity.runOnUiThread(new OpenSearchTask(this, query, engine));
	}

	/**
	 * Every list starts with Web and Wikipedia. A language other than en or fr gets only those
	 * two.
	 */
	private static SearchEngine[] enginesFor(String language)
	{
		if("en".equals(language))
			return new SearchEngine[]{ SearchEngine.Web, SearchEngine.Wikipedia, SearchEngine.DavidDarling, SearchEngine.Wolfram, SearchEngine.HowStuffWorks };
		if("fr".equals(language))
			return new SearchEngine[]{ SearchEngine.Web, SearchEngine.Wikipedia, SearchEngine.FuturaSciences };
		return new SearchEngine[]{ SearchEngine.Web, SearchEngine.Wikipedia };
	}

	/**
	 * Engines shown as dialog rows. The ArrayAdapter displays each one through toString.
	 */
	enum SearchEngine
	{
		DavidDarling("Encyclopedia of Science"),
		FuturaSciences("Futura Sciences"),
		Web,
		HowStuffWorks("How Stuff Works"),
		Wikipedia,
		Wolfram("World of Science");

		private String label;

		SearchEngine()
		{
		}

		SearchEngine(String label)
		{
			this.label = label;
		}

		@Override public String toString()
		{
			// Entries without a label show their constant name, such as Web.
			return label == null ? name() : label;
		}
	}
}

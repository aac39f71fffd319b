/*
 * Builds the HTML shown on an about screen as one string. It adds the app name with its version
 * name and code, fixed links, the distribution store and a translator credit, then an optional
 * legal text found by package name, then one randomly picked quote with its attribution.
 */
package fr.belrebex.cozmic_zoom;

import android.content.Context;
import android.content.res.Resources;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.AppUtils;
import fr.belrebex.lib.Licensing;

import java.util.Locale;

public class AboutText {

  public static CharSequence buildAboutText(Context context, String translatorName, String [] quotes) {
    StringBuilder txt = new StringBuilder();
    txt.append("<html><head></head><body>");
    txt.append("<div><b>");
    txt.append(context.getResources().getString(R.string.app_name));
    txt.append("</b> \u2212 ").append(AppUtils.getVersionName(context));
    txt.append(" (").append(AppUtils.getVersionCode(context)).append(")");
    txt.append("<br/>&copy; ").append(" Alex Sample <br/>");
    txt.append("<a href=\"http://www.vendor.example\">www.vendor.example</a><br/>");
    txt.append("<a href=\"http://www.twitter.com/VendorApps\">www.twitter.com/VendorApps</a><br/>");
    // The store line is added for every store value except the one excluded here.
    if(Licensing.store != Licensing.Store.Samsung) {
      txt.append("Distributor: ").append(Licensing.store.name()).append("<br/>");      
    }
    String translator = context.getResources().getString(R.string.translator_name);
    // The translator line only appears when the translated resource is non-empty, and it names the
    // current locale's language in English.
    if(translator.length() > 0) {
      txt.append("Translator (").append(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH)).
      append("): ").append(translator).append("<br/>");
    }
    txt.append("</div>");
    Resources r = context.getResources();
    final int id = r.getIdentifier(
        "legal." + context.getPackageName(), 
        "string", 
        context.getPackageName());
    // getIdentifier returns 0 when no string named "legal." plus the package name exists, so that
    // block is then left out.
    if(id != 0) {
      txt.append("<div>").append(context.getResources().getString(id)).append("</div>");
    }
    txt.append("<div><i>");
    // quotes is read as pairs: quote, then attribution. The index is rounded down to an even
    // number, so for length 6 and random 0.7 it is (int)(2.1)*2 = 4, which uses quotes[4] and
    // quotes[5].
    int i = ((int)(quotes.length * Math.random() / 2)) * 2;
    txt.append("\u201c").append(quotes[i]).append("\u201d").append("<br/>").append(quotes[i + 1]);
    txt.append("</i></div></body></html>");
    return txt;
  }
  
}

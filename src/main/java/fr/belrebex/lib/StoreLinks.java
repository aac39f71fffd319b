package fr.belrebex.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class StoreLinks {
	/**
	 * Partage le lien de l'application sur Facebook, via l'application
	 * Facebook ou, à défaut, via le site mobile.
	 */
	public static void shareOnFacebook(
			Activity activity,
			String appPackage,
			String commentString
	) {
		try {
	        Intent shareIntent = new Intent();
	        shareIntent.setClassName(
	        		"com.facebook.katana",
	        		"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
	        );
	        shareIntent.setAction(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(Intent.EXTRA_TEXT, getPlayStoreUrl(appPackage));
	        activity.startActivity(shareIntent);
		} catch (Exception e) {
			try {
				Uri uri = Uri.parse(
					  "https://m.facebook.com/sharer.php?u="
					+ URLEncoder.encode(getPlayStoreUrl(appPackage), "UTF-8")
					+ ""
					+ URLEncoder.encode(commentString, "UTF-8")
				);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (UnsupportedEncodingException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * Renvoie la page du développeur sur la boutique courante.
	 */
	public static String getStoreUrl() {
		String url;
		switch(Licensing.store){
		case Amazon:
			url = "http://www.amazon.com/gp/mas/dl/android?p=com.example.app&showAll=1";
			break;
		default:
			url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
			break;
		}
		return url;
	}

	/**
	 * Renvoie le lien Google Play de l'application appPackage,
	 * ou la page du développeur si appPackage est null.
	 */
	public static String getPlayStoreUrl(String appPackage){
		String language = Locale.getDefault().getLanguage();
		if (appPackage != null){
			return "https://play.google.com/store/apps/details?hl=" + language + "&id=" + appPackage;
		} else {
			return "https://play.google.com/store/apps/developer?hl=" + language + "&id=ExampleDeveloper";
		}
	}
}

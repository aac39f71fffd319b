/*
 * Static helpers that an app calls on their own: reading its package metadata, deriving a device
 * value, formatting a changelog, setting up the action bar and an about dialog, finding translated
 * languages, and handing text to email or Twitter apps. The methods keep no state. Licensing.store
 * decides whether dialog links are clickable, and failed email launches go to CrashReporter.
 * Several methods branch on Build.VERSION.SDK_INT so the same call works on older platform levels.
 */
package fr.belrebex.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class AppUtils {
	static final Set<String> EMULATOR_NAMES = new HashSet<>(Arrays.asList(
			"Emulator", "KFJWAE", "WFJWAE", "google_sdk", "sdk"));

	/**
	 * Returns the label that the package manager holds for this app's own package, or null if that
	 * package cannot be looked up.
	 */
	public static CharSequence getAppLabel(Context context) {
		String pkgName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm
					.getApplicationInfo(pkgName, 0);
			return pm.getApplicationLabel(appInfo);
		} catch (PackageManager.NameNotFoundException ignored) {
			return null;
		}
	}
	
	/**
	 * Mixes ANDROID_ID, the telephony device ID and the SIM serial by XOR with a fixed constant.
	 * ANDROID_ID is read as hexadecimal when possible: "ff" gives 255. A non-hex value falls back
	 * to its hashCode, and a null one gives 0. A null device ID or SIM serial contributes 0.
	 */
	public static long getDeviceHash(Context c) {
		final String androidId = Settings.Secure.getString(
				c.getContentResolver(), Settings.Secure.ANDROID_ID);
		final TelephonyManager telephony = (TelephonyManager)c.getSystemService(
				Context.TELEPHONY_SERVICE);
		final String deviceId = telephony.getDeviceId();
		final String simSerial = telephony.getSimSerialNumber();
		long androidIdHash;
		try {
			androidIdHash = new BigInteger(androidId, 16).longValue();
		} catch(Exception ignored) {
			androidIdHash = androidId != null ? androidId.hashCode() : 0;
		}
		return androidIdHash ^
				((deviceId == null ? 0 : deviceId.hashCode()) << 32L) 
				^ (simSerial != null ? simSerial.hashCode() : 0) 
				^ 0x642953b5dd7c88a1L;
	}
	
	/**
	 * A failed lookup of the app's own package becomes an unchecked exception rather than a
	 * sentinel value, and getVersionName below does the same.
	 */
	public static int getVersionCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0)
					.versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getVersionName(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0)
					.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Blank lines are dropped. A line made only of dot-separated numbers, such as "2.1.0" or "3",
	 * becomes a bold heading preceded by a break, and any other line becomes a bullet. Lines go
	 * into the markup as-is, so tags in them are interpreted. On a read error the exception text
	 * is appended and the part read so far is still returned.
	 */
	public static Spanned buildChangelogHtml(InputStream in) {
		final BufferedReader r = new BufferedReader(new InputStreamReader(in),
				1024);
		final StringBuilder buf = new StringBuilder();
		try {
			String line;
			while((line = r.readLine()) != null) {
				line = line.trim();
				if(line.length() == 0)
					continue;
				if(line.matches("[0-9]+(\\.[0-9]+)*")) { // version
					buf.append("<br><b>");
					buf.append(line);
					buf.append("</b><br>\n");
				} else {
					buf.append("• ");
					buf.append(line);
					buf.append("<br>\n");
				}
			}
		} catch(IOException e) {
			buf.append("<br>");
			buf.append(e);
		}
		return Html.fromHtml(buf.toString());
	}

	/**
	 * Setup Action Bar
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setupActionBar(Activity a, int titleId) {
		// Older platforms have no ActionBar API and return unchanged, as does an activity whose
		// getActionBar() gives null.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		final ActionBar ab = a.getActionBar();
		if(ab == null)
			return;
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		// A titleId of -1 shows a single space, so the title looks empty. A titleId of 0 keeps the
		// current title. Any other value is used as a string resource id.
		if(titleId == -1)
			ab.setTitle(" ");
		else if(titleId != 0)
			ab.setTitle(titleId);
	}

	public static Dialog createAboutDialog(Context c, CharSequence text) {
		final AlertDialog.Builder dlg = new AlertDialog.Builder(c);
		dlg.setIcon(android.R.drawable.ic_dialog_info);
		dlg.setTitle(StringIds.about);
		dlg.setPositiveButton(android.R.string.ok, null);
		final TextView tv = new TextView(c);
		tv.setId(ViewIds.about_text);
		tv.setText(text);
		// Links in the about text are tappable for every store value except one, where they stay
		// plain text.
		if(Licensing.store != Licensing.Store.ToysRUs)
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setPadding(8, 8, 8, 8);
		tv.setTextColor(Color.LTGRAY);
		tv.setBackgroundColor(Color.BLACK);
		final ScrollView sv = new ScrollView(c);
		sv.addView(tv);
		dlg.setView(sv);
		return dlg.create();
	}
	
	public static View getContentView(Activity a) {
		return a.getWindow().getDecorView().findViewById(android.R.id.content);
	}
	
	/**
	 * Reports the bare language codes that have their own translation of stringId. Each asset
	 * locale of at most two characters ("fr" counts, "fr_FR" is skipped) is compared with the text
	 * resolved for an empty, default locale. A code is kept only when its text differs, so a
	 * translation identical to the default is missed. Order follows the HashSet.
	 */
	@SuppressWarnings("deprecation")
	public static String[] getSupportedLocales(Activity a, int stringId) {
		final Set<String> languages = new HashSet<>();
		final Resources res = a.getResources();
		final AssetManager am = res.getAssets();
		final Configuration conf = new Configuration(res.getConfiguration());
		final DisplayMetrics dm = res.getDisplayMetrics();
		final Locale l = conf.locale;
		conf.locale = new Locale("");
		final String defaultString = new Resources(am, dm, conf)
				.getString(stringId);
		for(final String locale : am.getLocales()) {
			if(locale.length() <= 2) {
				conf.locale = new Locale(locale);
				if(!defaultString.equals(new Resources(am, dm, conf)
						.getString(stringId)))
					languages.add(locale);
			}
		}
		// Building Resources applies its configuration to the shared AssetManager, so this last
		// construction with the caller's locale undoes the loop's changes.
		conf.locale = l;
		new Resources(am, dm, conf);
		return languages.toArray(new String[languages.size()]);
	}
	
	/**
	 * The email chooser's result returns to onActivityResult with requestCode. If no app handles
	 * message/rfc822, or launching fails and is logged, ok stays false and a long toast asks the
	 * user to write to the address.
	 */
	public static void sendFeedbackEmail(Activity a, String address, String subject,
			String text, File attachment, String authority, int requestCode) {
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, text);
		// The authority must match a FileProvider configured for the file's location. The read
		// grant lets the chosen app open the URI.
		if(attachment != null) {
			i.putExtra(Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(a, authority, attachment));
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		boolean ok = false;
		final PackageManager pm = a.getPackageManager();
		final List<ResolveInfo> infoList = pm
				.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		if(infoList.size() > 0)
			try {
				final Intent choose = Intent.createChooser(i, a
						.getResources().getString(StringIds.email));
				a.startActivityForResult(choose, requestCode);
				ok = true;
			} catch (final ActivityNotFoundException e) {
				CrashReporter.logException(e);
			} catch (final Exception e) {
				CrashReporter.logException(e);
			}
		if(!ok) {
			Toast.makeText(a, a.getResources()
					.getString(StringIds.please_send_email) + " " + address,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends the text, followed by a space and the URL when one is given, only to Twitter-capable
	 * apps. A text/plain handler is kept when its package contains "twitter" or "tweet" or starts
	 * with a listed prefix. With no match, the web tweet intent opens instead.
	 */
	public static void shareOnTwitter(Context c, String text, String url) {
		final String[] twitterClients = {
				"com.handmark.tweetcaster",
				"com.twidroid",
				"com.hootsuite.droid",
				"com.levelup.touiteur",
				"com.seesmic",
				"jp.r246.twicca",
				"com.alphascope",
				"com.dotsandlines.carbon",
				"com.echofon",
				"com.jv.falcon",
				"net.janesoft.janetter.android",
	            "com.thedeck.android"
        };
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text + (url == null ? "" : " " + url));
		final List<Intent> otherApps = new ArrayList<>();
		final List<ResolveInfo> matchingClients =
		    c.getPackageManager().queryIntentActivities(share, 0);
		for(final ResolveInfo info : matchingClients) {
			final String packageName = info.activityInfo.packageName;
			boolean twitterCompatibleApp =
					packageName.contains("twitter") ||
					packageName.contains("tweet");
			if(!twitterCompatibleApp) {
				for(String client : twitterClients) {
					if(packageName.startsWith(client)) {
						twitterCompatibleApp = true;
						break;
					}
				}
			}
			if(twitterCompatibleApp) {
				final Intent otherShare = new Intent(share);
				otherShare.setComponent(new ComponentName(packageName,
						info.activityInfo.name));
				otherShare.setPackage(packageName);
				otherApps.add(otherShare);
		    }
		}
		if(otherApps.size() > 0) {
			// The last kept intent becomes the chooser target and the others become initial
			// intents, so the chooser offers just these apps. With one match, the extra array is
			// empty.
			final Intent chooser = Intent.createChooser(
					otherApps.remove(otherApps.size() - 1), "Tweet");
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					otherApps.toArray(new Parcelable[0]));
			c.startActivity(chooser);
		} else {
			try {
				// Java requires UTF-8 support, so the encoding catch below is not expected to run.
				@SuppressLint("DefaultLocale")
				final String urlStr = url == null ?
					String.format("https://twitter.com/intent/tweet?text=%s",
						URLEncoder.encode(text, "UTF-8")) : 
					String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
						URLEncoder.encode(text, "UTF-8"),
						URLEncoder.encode(url, "UTF-8"));
				c.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(urlStr)));
			} catch(UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
	    }
	}
	
	/**
	 * This is a case-sensitive prefix test, so a brand like "generic_x86" matches but "Generic"
	 * does not.
	 */
	public static boolean isGenericBrand() {
		return Build.BRAND.startsWith("generic");
	}

	public static void setBackKeyListener(AlertDialog.Builder dlg) {
		dlg.setOnKeyListener(new SearchKeyListener());
	}

	@SuppressLint("NewApi")
	public static void setPluginsEnabled(WebSettings ws, boolean enabled) {
		// setPluginState exists only from Froyo on, so older platforms call setPluginsEnabled by
		// reflection, and any failure there is rethrown unchecked. Newer platforms map the flag to
		// ON or OFF, never ON_DEMAND.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			try {
				WebSettings.class.getMethod("setPluginsEnabled", Boolean.TYPE)
						.invoke(ws, enabled);
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		else
			ws.setPluginState(enabled ? WebSettings.PluginState.ON :
					WebSettings.PluginState.OFF);
	}

	/**
	 * Bytes per pixel, so a 100x100 ARGB_8888 bitmap needs 100*100*4 = 40000 bytes. Unlisted
	 * configs give 0, and a null config throws, as switching on a null enum does.
	 */
	public static int getBytesPerPixel(Bitmap.Config c) {
		switch(c) {
			case ALPHA_8:
				return 1;
			case ARGB_4444:
			case RGB_565:
				return 2;
			case ARGB_8888:
				return 4;
			default:
				return 0;
		}
	}
}

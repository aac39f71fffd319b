/*
 * Exercises the shared library under Robolectric: the licence key and dialog flow, the XOR and MD5
 * helpers, a splash activity, package and changelog utilities, the device hash, store links and
 * sharing, the help page WebView and the crash reporter. Several tests change the statics
 * Licensing.store and CrashReporter.enabled, and tearDown resets them after every test. Dialog
 * tests click the positive button and idle the main looper, so that any posted follow-up dialog or
 * finish has happened before the next assertion.
 */
package fr.belrebex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Runs after every test, including failing ones, because these statics outlive a single test
     * and would otherwise carry the store or the reporting flag into the next test.
     */
    @After
    public void tearDown() {
        Licensing.store = Licensing.Store.GooglePlay;
        CrashReporter.enabled = false;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Clicking OK may post the next step, so the main looper runs the tasks due within the next
     * second before the caller reads the latest dialog.
     */
    private static AlertDialog clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Starts a licence check, expects the first dialog to ask for a key, types the key into the
     * dialog's EditText and confirms it.
     */
    private static AlertDialog keyDialog(Activity activity, String key) {
        LicenseChecker.checkLicense(activity, new ActivityCallback(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.license_enter_key), message(dialog));
        ((EditText) shadowOf(dialog).getView()).setText(key);
        clickOk(dialog);
        return dialog;
    }

    @Test
    public void aKeyOfTheWrongLengthIsNotFoundAndTheErrorClosesTheActivity() {
        Activity activity = activity();
        // A three-character key fails at once, without the polling the next test needs: a second
        // dialog reports that the key was not found, and confirming it finishes the activity.
        AlertDialog keyDialog = keyDialog(activity, "ABC");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(keyDialog, error);
        assertEquals(activity.getString(StringIds.license_result_not_found), message(error));
        clickOk(error);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKeyThatCantBeVerifiedEndsInTheErrorDialog() throws Exception {
        Activity activity = activity();
        // A key of the right shape goes on to verification that finishes outside the looper, so
        // the test polls up to 200 times at 50 ms each (about ten seconds), idling the looper
        // until a new dialog replaces the key dialog.
        AlertDialog keyDialog = keyDialog(activity, "ABCD-EFG-HIJ");
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == keyDialog; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.error), shadowOf(error).getTitle().toString());
        // A failed check must leave no licensing_response file and show no toast.
        assertFalse(activity.getFilesDir().toString(), new File(activity.getFilesDir(), "licensing_response").exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void licenceDialogsFollowTheStore() {
        Activity activity = activity();
        // The dialog tasks read the activity and the error from a LicenseContext, so one context
        // is reused and only its activity is swapped.
        Licensing.LicenseContext context = new Licensing.LicenseContext();
        context.activity = activity;
        context.error = "EXPIRY";
        new LicenseDialogTask(context).run();
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        // With the default store, the invalid-licence message appends the error code, and
        // confirming it finishes the activity.
        assertEquals("Your licence is not valid.\n(Error: EXPIRY)", message(invalid));
        clickOk(invalid);
        assertTrue(activity.isFinishing());

        activity = activity();
        context.activity = activity;
        // The warning dialog only informs: OK dismisses it and the activity keeps running.
        new WarningDialogTask(context).run();
        AlertDialog warning = clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(StringIds.no_lgworld_dialog_message), message(warning));
        assertFalse(warning.isShowing());
        assertFalse(activity.isFinishing());

        // Switching the store makes the same task show the unlicensed message instead.
        Licensing.store = Licensing.Store.LG;
        new LicenseDialogTask(context).run();
        AlertDialog unlicensed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.unlicensed_dialog_message), message(unlicensed));
        // Retrying asks the store again, which grants nothing: no thanks, and the activity stays.
        clickOk(unlicensed);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theXorStreamCyclesTheKeyAsXorStringsDoes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each written byte is XORed with the next key character, and the key cycles, so the six
        // bytes use the three-character key twice. Read as ISO-8859-1, each byte maps to one char,
        // so the result matches xorStrings, and applying the key again restores the text.
        OutputStream out = Utils.wrapXorStream(bytes, "key");
        Utils.copyStream(new ByteArrayInputStream("secret".getBytes(StandardCharsets.US_ASCII)), out);
        String xored = bytes.toString("ISO-8859-1");
        assertEquals(Utils.xorStrings("secret", "key"), xored);
        assertEquals("secret", Utils.xorStrings(xored, "key"));
        // With null as its second argument, readText decodes these bytes as UTF-8, so the two-byte
        // é comes back as one character.
        assertEquals("h\u00e9", Utils.readText(new ByteArrayInputStream("h\u00e9".getBytes(StandardCharsets.UTF_8)), null));
    }

    @Test
    public void md5GivesTwoHexDigitsForEachByte() {
        // The digest is written as lowercase hex with two digits per byte, leading zeros kept,
        // which makes 32 characters for the 16 bytes of MD5.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
    }

    /** A splash without animations. */
    public static class PlainSplashActivity extends SplashActivity {
        /**
         * Set by the finish hook, so the test can tell that the hook ran.
         */
        boolean splashFinished;

        public PlainSplashActivity() {
            super(android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_info_details, 0, 0, 2013);
        }

        @Override
        protected boolean isLicensed() {
            return true;
        }

        @Override
        protected void onSplashFinished() {
            splashFinished = true;
        }
    }

    @Test
    public void aSplashWithoutAnimationsFinishesAtOnce() {
        // Without animations, the splash calls onSplashFinished and finishes during setup itself.
        PlainSplashActivity splash = Robolectric.buildActivity(PlainSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertTrue(splash.splashFinished);
    }

    @Test
    public void appUtilsReadThePackageAndBuildTheChangelog() {
        Activity activity = activity();
        assertEquals("Cozmic Zoom Lite", AppUtils.getAppLabel(activity).toString());
        assertEquals("1.0", AppUtils.getVersionName(activity));
        assertEquals(1, AppUtils.getVersionCode(activity));
        // A version line becomes a bold heading preceded by a newline, blank lines are dropped,
        // and other lines become bullets with their leading spaces removed. They are read as HTML,
        // so " fixed <i>it</i>" shows as "• fixed it".
        Spanned changelog = AppUtils.buildChangelogHtml(new ByteArrayInputStream("1.2\n\n fixed <i>it</i>\n".getBytes()));
        assertEquals("\n1.2\n\u2022 fixed it\n", changelog.toString());
        StyleSpan bold = changelog.getSpans(0, changelog.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("1.2", changelog.subSequence(changelog.getSpanStart(bold), changelog.getSpanEnd(bold)).toString());
        // Bytes per pixel follow the bitmap config: 2 for RGB_565 and 4 for ARGB_8888.
        assertEquals(2, AppUtils.getBytesPerPixel(Bitmap.Config.RGB_565));
        assertEquals(4, AppUtils.getBytesPerPixel(Bitmap.Config.ARGB_8888));
        // No translation is shipped, so no language differs from the default.
        assertEquals(0, AppUtils.getSupportedLocales(activity, StringIds.translator_name).length);
        // Passing -1 leaves the action bar with a single space as its title.
        AppUtils.setupActionBar(activity, -1);
        assertEquals(" ", activity.getActionBar().getTitle());
    }

    @Test
    public void theDeviceHashMixesTheAndroidIdReadAsHex() {
        Activity activity = activity();
        // The permission is granted so getDeviceHash can read what it needs. The ANDROID_ID "ff"
        // is parsed as hex, giving 255, which is then XORed with a fixed 64-bit constant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ff");
        assertEquals(255 ^ 0x642953b5dd7c88a1L, AppUtils.getDeviceHash(activity));
    }

    @Test
    public void storeLinksAndMessagesFollowTheStoreAndWhatIsInstalled() {
        // The default store gives its developer page, and setting Licensing.store to Amazon
        // changes where the link points.
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", StoreLinks.getStoreUrl());
        Licensing.store = Licensing.Store.Amazon;
        assertTrue(StoreLinks.getStoreUrl().startsWith("http://www.amazon.com/"));
        Activity activity = activity();
        // When no mail activity handles the intent under Robolectric, the feedback call falls back
        // to a toast naming the address.
        AppUtils.sendFeedbackEmail(activity, "support@app.example", "s", "t", null, null, 1);
        assertEquals("Please send an e-mail to support@app.example", ShadowToast.getTextOfLatestToast());
        // Sharing starts an intent whose tweet URL carries the form-encoded text, with the space
        // as a plus.
        AppUtils.shareOnTwitter(activity, "a b", null);
        assertEquals("https://twitter.com/intent/tweet?text=a+b",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpPagesAreBuiltAndTheirLinksGoWhereTheySay() {
        // The help activity first loads the bare info folder URL. The client answers that load by
        // building the page with loadDataWithBaseURL, with the app label and version as its
        // heading and a changelog: link.
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) AppUtils.getContentView(activity)).getChildAt(0);
        assertEquals("file:///android_asset/info/", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, "file:///android_asset/info/");
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h3>Cozmic Zoom Lite 1.0</h3>") && page.contains("href=\"changelog:\""));
        // The changelog: scheme is handled in place: the URL load is overridden and replaced by
        // the changelog page, with versions in bold.
        assertTrue(client.shouldOverrideUrlLoading(web, "changelog:"));
        assertTrue(shadowOf(web).getLastLoadData().data, shadowOf(web).getLastLoadData().data.contains("<b>1.0</b>"));
        // Asset URLs load in the same WebView, while mailto: links leave the app as an ACTION_VIEW
        // intent.
        client.shouldOverrideUrlLoading(web, "file:///android_asset/info/img/view_slideshow.png");
        assertEquals("file:///android_asset/info/img/view_slideshow.png", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "mailto:support@app.example");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:support@app.example", intent.getDataString());
    }

    @Test
    public void crashReportsAreWrittenWhenEnabled() throws Exception {
        Activity activity = activity();
        // The reporter needs an application context before it can find its files directory.
        CrashReporter.appContext = activity.getApplicationContext();
        File log = new File(activity.getFilesDir(), "log.gz");
        // While reporting is disabled, logging an exception writes nothing.
        CrashReporter.logException(new IllegalStateException("off"));
        assertFalse(log.exists());
        CrashReporter.enabled = true;
        CrashReporter.logException(new IllegalStateException("boom"));
        // The report is a gzip file in the files directory whose text holds key=value lines, such
        // as the store and the package name, followed by the stack trace.
        String report = Utils.readText(new GZIPInputStream(new FileInputStream(log)), null);
        assertTrue(report, report.contains("store=GooglePlay\n") && report.contains("package_name=fr.belrebex.cozmic_zoom.lite_2\n")
                && report.contains("java.lang.IllegalStateException: boom"));
        // logError writes to logcat under the AppLib tag.
        CrashReporter.logError("noted");
        assertEquals("noted", ShadowLog.getLogsForTag("AppLib").get(ShadowLog.getLogsForTag("AppLib").size() - 1).msg);
    }
}

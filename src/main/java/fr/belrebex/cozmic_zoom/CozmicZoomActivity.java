/*
 * Runs the main screen. onCreate installs CrashReporter and loads the zoom layers and tag points
 * from resources into the ZoomView. It then limits the range when the build is lite and registers
 * itself for scale and tap callbacks. onResume reapplies the swipe direction setting each time the
 * screen returns. Each scale change rewrites the distance readout. Each tap either starts
 * ShowActivity with the point's media or fills the info panel's WebView from a raw HTML template.
 * The options menu reaches settings, help, about, the tag toggle, the upgrade dialog and the list
 * of other apps.
 */
package fr.belrebex.cozmic_zoom;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.AppUtils;
import fr.belrebex.lib.CrashReporter;
import fr.belrebex.lib.InfoActivity;
import fr.belrebex.lib.StoreLinks;
import fr.belrebex.lib.Utils;

import java.io.IOException;
import java.util.Locale;

/**
 * The main screen: the zoom through the layers, the distance readout, the tags' info panel and the
 * swipe hint.
 */
public class CozmicZoomActivity extends Activity implements ZoomView.OnScaleListener, ZoomView.OnTapListener {

    /**
     * Any package name other than this one is treated as lite: the range is limited and the
     * upgrade item shows.
     */
    private static final String FULL_PACKAGE = "fr.belrebex.cozmic_zoom.full";
    /**
     * The range in metres that the lite build shows; past it the view is dimmed.
     */
    private static final float LITE_MIN = 1e-2f, LITE_MAX = 1e18f;

    /**
     * The views are looked up once in onCreate and stay null until then.
     */
    private ZoomView zoomView;
    private SwipeAnimationView swipeView;
    private TextView distanceView;
    private View infoPanel;
    private TextView infoTitle;
    private WebView infoWeb;

    /**
     * The language of the info texts and of the web searches.
     */
    public static String resolveLanguage(Activity activity) {
        // An empty language code falls back to "en", so callers always get a non-empty code.
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        return language.length() == 0 ? Locale.ENGLISH.getLanguage() : language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reporter's context and enabled flag are set before it becomes the default handler,
        // so a crash in the rest of onCreate is already reported with them.
        CrashReporter.appContext = getApplicationContext();
        CrashReporter.enabled = true;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
        // With readAgain false the XML defaults are written only the first time, so settings the
        // user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setContentView(R.layout.main);
        zoomView = (ZoomView) findViewById(R.id.zoom);
        swipeView = (SwipeAnimationView) findViewById(R.id.swipe);
        distanceView = (TextView) findViewById(R.id.distance);
        infoPanel = findViewById(R.id.info_panel);
        infoTitle = (TextView) findViewById(R.id.info_title);
        infoWeb = (WebView) findViewById(R.id.info_web);
        WebSearchHelper.configure(infoWeb);
        infoPanel.setOnTouchListener(new ActivityTouchListener(this));
        distanceView.setOnClickListener(new ActivityClickListener(this));

        // Layers and points go in before the range, the listeners and the starting distance are
        // set.
        loadLayers(getResources());
        if (!FULL_PACKAGE.equals(getPackageName())) {
            zoomView.setMetersLiteMin(LITE_MIN);
            zoomView.setMetersLiteMax(LITE_MAX);
        }
        zoomView.setOnScaleListener(this);
        zoomView.setOnTapListener(this);
        zoomView.setMeters(2);
        // Called directly so the readout holds the starting distance from the first frame; the
        // tests expect "2.0 m" right after setup.
        onScale(zoomView.getCurrentImageId(), zoomView.getMeters());
    }

    /**
     * Layers and their points come from res/values/arrays.xml.
     */
    private void loadLayers(Resources res) {
        TypedArray images = res.obtainTypedArray(R.array.layer_images);
        String[] meters = res.getStringArray(R.array.layer_meters);
        // The images and meters arrays are paired by index and the count comes from meters, so a
        // missing image entry reads as id 0.
        for (int i = 0; i < meters.length; i++) {
            ZoomView.ImageInfo image = new ZoomView.ImageInfo();
            image.id = images.getResourceId(i, 0);
            // Every layer is taken as 1024 px square; the tests place points on that same grid,
            // with 512 as the centre.
            image.width = image.height = 1024;
            // parseFloat throws NumberFormatException on a malformed entry, which aborts onCreate.
            image.meters = Float.parseFloat(meters[i]);
            zoomView.setImageInfo(image);
        }
        // recycle hands the TypedArray back to the resources, so it must not be read afterwards.
        images.recycle();
        TypedArray points = res.obtainTypedArray(R.array.points);
        for (int i = 0; i < points.length(); i++) {
            // Each points entry refers to its own array. Index 0 is the key given to addPoint, and
            // 1 to 3 are the name, info and credit strings. Index 4 is the media URI, or null when
            // absent. Indexes 5 and 6 are the layer coordinates, and 7 is the linked layer.
            TypedArray p = res.obtainTypedArray(points.getResourceId(i, 0));
            ZoomView.PointInfo point = new ZoomView.PointInfo();
            point.nameRes = p.getResourceId(1, 0);
            point.infoRes = p.getResourceId(2, 0);
            point.creditRes = p.getResourceId(3, 0);
            point.media = p.getString(4);
            point.x = p.getInt(5, 0);
            point.y = p.getInt(6, 0);
            point.linkedImageId = p.getResourceId(7, 0);
            zoomView.addPoint(p.getResourceId(0, 0), point);
            p.recycle();
        }
        points.recycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made in SettingsActivity applies when the user comes
        // back.
        zoomView.setGestureDirection(SettingsActivity.getStringPreference(this, R.string.pref_swipe_direction));
        // The hint's angle is read back from the view after setting, so it follows whatever
        // direction the view accepted.
        swipeView.setAngle(ZoomView.directionToDegrees(zoomView.getGestureDirection()));
    }

    @Override
    public void onScale(int image, float scale) {
        // scale arrives in metres; onCreate passes getMeters() for the first call.
        distanceView.setText(DistanceFormatter.formatDistance(getResources(), scale));
    }

    /**
     * A point with media opens it; a point with only info shows it in the info panel.
     */
    @Override
    public void onTap(ZoomView.PointInfo point, float x, float y) {
        if (point.media != null) {
            Intent intent = new Intent(this, ShowActivity.class);
            intent.setData(Uri.parse(point.media));
            intent.putExtra("EXTRA_INFO", point);
            startActivity(intent);
            return;
        }
        try {
            // The template is read again from raw resources on every tap and decoded as UTF-8.
            String template = Utils.readText(getResources().openRawResource(R.raw.info), "UTF-8");
            infoTitle.setText(point.nameRes);
            // The asset base URL lets relative links in the page load from the app's assets.
            infoWeb.loadDataWithBaseURL("file:///android_asset/",
                    WebSearchHelper.formatInfoHtml(this, template, getString(point.infoRes)),
                    "text/html", "UTF-8", null);
        }
        catch (IOException e) {
            // A read failure becomes an unchecked exception, which reaches the CrashReporter
            // installed in onCreate.
            throw new RuntimeException(e);
        }
        // Opened only when hidden, because toggling an already open panel would close it on a
        // second tap.
        if (infoPanel.getVisibility() != View.VISIBLE) {
            toggleInfoPanel();
        }
    }

    void toggleInfoPanel() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space; the tests expect
        // GONE after a touch on it.
        infoPanel.setVisibility(infoPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void toggleActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        }
        else {
            actionBar.show();
        }
    }

    /**
     * Opens the store page of a package or, with no package, the store's search for the name.
     */
    void openStore(String appPackage, String name) {
        // Uri.Builder escapes the name in the query; for example, "Foo Bar" becomes q=Foo%20Bar.
        String url = appPackage != null ? StoreLinks.getPlayStoreUrl(appPackage)
                : Uri.parse(StoreLinks.getStoreUrl()).buildUpon().appendQueryParameter("q", name).toString();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Hidden in the full build, where there is nothing to upgrade to.
        menu.findItem(R.id.menu_upgrade).setVisible(!FULL_PACKAGE.equals(getPackageName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_settings:
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        case R.id.menu_tags:
            // Android does not toggle a checkable item by itself, so the handler flips it and
            // passes the new state to the view.
            item.setChecked(!item.isChecked());
            zoomView.setShowTags(item.isChecked());
            return true;
        case R.id.menu_help:
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        case R.id.menu_about:
            CharSequence about = AboutText.buildAboutText(this, getString(R.string.translator_name),
                    getResources().getStringArray(R.array.quotes));
            // about is turned into a String first, so any styling it carried is dropped and only
            // its markup is parsed by Html.fromHtml.
            AppUtils.createAboutDialog(this, Html.fromHtml(about.toString())).show();
            return true;
        case R.id.menu_upgrade:
            // The negative button has no listener; AlertDialog dismisses on any button, so "later"
            // just closes it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.full_version)
                    .setMessage(R.string.dialog_message_lite_version)
                    .setPositiveButton(R.string.buy_now, new UpgradeDialogListener(this))
                    .setNegativeButton(R.string.later, null)
                    .show();
            return true;
        case R.id.menu_other_apps:
            String[] names = getResources().getStringArray(R.array.other_apps);
            // names also goes to the listener so that a chosen position can be mapped back to its
            // name.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.other_apps)
                    .setItems(names, new ItemDialogListener(this, names))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Robolectric tests of the main screen and the screens around it. They cover the splash, the zoom
 * and its readout, the lite dimming, tag taps, the action bar toggle, the swipe hint, colour
 * decoding, settings, the about, upgrade and other-apps menus, help, and crash reporting.
 * Main-screen tests go through start(), which builds the activity and advances the clock. Gestures
 * are plain MotionEvents dispatched to views, and drawing goes into ARGB_8888 bitmaps. The
 * activity installs CrashReporter as the default handler, so setUp saves the previous handler and
 * tearDown restores it for later tests.
 */
package fr.belrebex.cozmic_zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.CrashReporter;
import fr.belrebex.lib.InfoActivity;
import fr.belrebex.lib.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private Thread.UncaughtExceptionHandler handler;
    private ActivityController<CozmicZoomActivity> controller;
    private CozmicZoomActivity activity;
    private ZoomView zoom;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Frames come only as time passes, so the swipe hint's endless animation lets the looper idle.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so onCreate's listeners and
        // onResume's direction are in place.
        controller = Robolectric.buildActivity(CozmicZoomActivity.class).setup();
        activity = controller.get();
        zoom = activity.findViewById(R.id.zoom);
        // GestureDetector ignores scrolls in the first 250 ms of the clock.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void idleFrames() {
        for (int frame = 0; frame < 250; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and each event is separate, so a move carries no
        // history.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Obtained events are pooled, and recycle hands this one back once the view has handled
        // it.
        event.recycle();
    }

    private void scroll(float dy) {
        // Drags vertically by dy from the view's centre, then idles a second so anything the
        // gesture posted has run before the next step.
        float x = zoom.getWidth() / 2f, y = zoom.getHeight() / 2f;
        touch(zoom, MotionEvent.ACTION_DOWN, x, y);
        touch(zoom, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(zoom, MotionEvent.ACTION_UP, x, y + dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Bitmap draw() {
        // Draws the zoom alone at its laid-out size, so pixel checks see no overlay views.
        Bitmap bitmap = Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888);
        zoom.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Taps the icon of the point at (px, py) on a 1024-pixel layer shown at layerScale (the
     * layer's metres over the view's), until the current layer's bitmap has been decoded and the
     * tap lands.
     */
    private void tapIcon(int px, int py, String name, float layerScale) throws InterruptedException {
        int w = zoom.getWidth(), h = zoom.getHeight();
        // Screen pixels per layer pixel; for example, a 480 × 800 view at layerScale 1 gives 800 /
        // 1024 = 0.78125.
        float scale = layerScale * Math.max(w, h) / 1024f;
        Paint paint = new Paint();
        paint.setTextSize(activity.getResources().getDimension(R.dimen.font_size_tag));
        Rect bounds = new Rect();
        paint.getTextBounds(name, 0, name.length(), bounds);
        // In that example, point (512, 420) lands at x = 240 - 16 = 224 and y = 400 - 92 × 0.78125
        // ≈ 328.1, less half the text height.
        float x = w / 2 + (px - 512) * scale - 16, y = h / 2 + (py - 512) * scale - bounds.height() / 2f;
        View panel = activity.findViewById(R.id.info_panel);
        // Stops as soon as the panel shows or an activity is started; if neither happens in 100
        // tries, the calling test's assertions fail.
        for (int i = 0; i < 100 && panel.getVisibility() != View.VISIBLE
                && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // Each round draws, sleeps 50 ms and idles the looper before tapping, so a decode
            // started by the draw can complete first.
            draw();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            touch(zoom, MotionEvent.ACTION_DOWN, x, y);
            touch(zoom, MotionEvent.ACTION_UP, x, y);
        }
    }

    @Test
    public void splashShowsWhenSetAndLeadsToTheMainScreen() {
        // commit() writes synchronously, so the splash sees the setting when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_show_splash", true).commit();
        CozmicZoomSplashActivity splash = Robolectric.buildActivity(CozmicZoomSplashActivity.class).setup().get();
        String text = ((TextView) splash.findViewById(ViewIds.splash_text)).getText().toString();
        // The closing year is matched as any four digits, so the check does not depend on when it
        // runs.
        assertTrue(text, text.matches("Cozmic Zoom Lite 1\\.0 \u00a9 2013-\\d{4} Vendor\\.example"));
        assertFalse(splash.isFinishing());
        // After about 4 s of frames the splash must have finished and started the main screen.
        idleFrames();
        assertTrue(splash.isFinishing());
        assertEquals(CozmicZoomActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashIsSkippedWhileTheSettingIsUnset() {
        // With the setting unset, the splash finishes during setup and goes straight on.
        CozmicZoomSplashActivity splash = Robolectric.buildActivity(CozmicZoomSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(CozmicZoomActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollZoomsAndTheReadoutFollows() {
        start();
        TextView distance = activity.findViewById(R.id.distance);
        assertEquals("2.0 m (2.00\u00d7100m)", distance.getText().toString());
        // Direction ▽: dragging 100 px down zooms in by 2^0.2.
        scroll(100);
        // 2 / 2^0.2 ≈ 1.741, which the readout shows as 1.7 and 1.74.
        assertEquals(2 / Math.pow(2, 0.2), zoom.getMeters(), 1e-4);
        assertEquals("1.7 m (1.74\u00d7100m)", distance.getText().toString());
        // A huge drag checks the lower clamp: the zoom must stop exactly at 1e-4f × 0.8f.
        scroll(100000);
        assertEquals(1e-4f * .8f, zoom.getMeters(), 0);
        // 45000 px the other way checks the upper clamp, which must be exactly 1e21 m.
        scroll(-45000);
        assertEquals(1e21f, zoom.getMeters(), 0);
    }

    @Test
    public void pastTheLiteRangeTheViewIsDimmed() {
        start();
        // 1e-3 m is below LITE_MIN (1e-2), so the corner pixel must fall in the grey band 0x1e to
        // 0x38.
        zoom.setMeters(1e-3f);
        int dimmed = draw().getPixel(1, 1);
        assertTrue(Integer.toHexString(dimmed), Color.red(dimmed) >= 0x1e && Color.red(dimmed) <= 0x38
                && Color.green(dimmed) >= 0x1e && Color.green(dimmed) <= 0x38);
        // 3 m is inside the lite range, so the same pixel must leave that band.
        zoom.setMeters(3);
        int clear = draw().getPixel(1, 1);
        assertFalse(Integer.toHexString(clear), Color.red(clear) >= 0x1e && Color.red(clear) <= 0x38);
    }

    @Test
    public void tapOnAnInfoTagOpensThePanelAndATouchClosesIt() throws Exception {
        start();
        // At 2e7 m the Earth layer fills the view at layerScale 1, matching the tapIcon call
        // below.
        zoom.setMeters(2e7f);
        tapIcon(512, 420, "Earth", 1);
        View panel = activity.findViewById(R.id.info_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Earth", ((TextView) activity.findViewById(R.id.info_title)).getText().toString());
        String html = shadowOf((WebView) activity.findViewById(R.id.info_web)).getLastLoadDataWithBaseURL().data;
        // The page must be the English template, with each linked name turned into a z.open call
        // carrying its index.
        assertTrue(html, html.contains("<html lang=\"en\">")
                && html.contains("<a onclick=\"z.open('Sun',0)\">Sun</a>")
                && html.contains("<a onclick=\"z.open('Moon',1)\">Moon</a>"));
        // A touch anywhere on the open panel must close it.
        touch(panel, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void tapOnAMediaTagOpensItAndHiddenTagsTakeNoTap() throws Exception {
        start();
        zoom.setMeters(1e17f);
        tapIcon(700, 512, "Solar System", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        // The media URI from the point's resources becomes the intent's data.
        assertEquals("file:///android_asset/media/orbit.mp4", intent.getDataString());
        ZoomView.PointInfo point = (ZoomView.PointInfo) intent.getSerializableExtra("EXTRA_INFO");
        // The point travels as a Serializable extra, so its credit reaches the started activity.
        assertEquals(R.string.credit_solar_system, point.creditRes);
        // The menu's item starts checked, as the menu declares it.
        RoboMenuItem tags = new RoboMenuItem(R.id.menu_tags);
        tags.setChecked(true);
        // Passing the checked item through the handler unchecks it and hides the tags, so the
        // second tap must start nothing.
        activity.onOptionsItemSelected(tags);
        tapIcon(700, 512, "Solar System", 1);
        // The first intent was consumed above, so any intent here could only come from the second
        // tap.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aLinkedTagOpensThePointItLinksTo() throws Exception {
        start();
        zoom.setMeters(1e13f);
        // Earth is drawn on the solar system at its place on the Earth layer, scaled to 2e7 m.
        tapIcon(512, 420, "Earth", 2e7f / 1e13f);
        // The tap on the linked copy must open Earth's own info.
        assertEquals("Earth", ((TextView) activity.findViewById(R.id.info_title)).getText().toString());
    }

    @Test
    public void aClickOnTheReadoutTogglesTheActionBar() {
        start();
        View distance = activity.findViewById(R.id.distance);
        // The first click must hide the bar at once; the check after the second click waits for
        // frames to pass first.
        distance.performClick();
        assertFalse(activity.getActionBar().isShowing());
        distance.performClick();
        idleFrames();
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void swipeHintFollowsTheSettingAndHidesAtTheFirstTouch() {
        start();
        // 2 is the direction from the default preferences.
        assertEquals(2, zoom.getGestureDirection());
        // The new direction is stored, and pause then resume reruns onResume, which reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_swipe_direction", "\u25c1").commit();
        controller.pause().resume();
        assertEquals(3, zoom.getGestureDirection());
        View swipe = activity.findViewById(R.id.swipe);
        assertEquals(View.VISIBLE, swipe.getVisibility());
        View content = activity.findViewById(android.R.id.content);
        float x = content.getWidth() / 2f, y = content.getHeight() / 2f;
        // The touch goes to the content root, which lies above both the zoom and the hint.
        touch(content, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(View.GONE, swipe.getVisibility());
        // The zoom still gets the gesture: with ◁, dragging right zooms out.
        touch(content, MotionEvent.ACTION_MOVE, x + 100, y);
        // 2 × 2^0.2 ≈ 2.297 m.
        assertEquals(2 * Math.pow(2, 0.2), zoom.getMeters(), 1e-4);
    }

    /**
     * Starts a fresh activity, then polls the centre pixel every 50 ms, up to 100 times, until it
     * is no longer black.
     */
    private int centreOnceDecoded() throws InterruptedException {
        start();
        int pixel = Color.BLACK;
        for (int i = 0; i < 100 && pixel == Color.BLACK; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            pixel = draw().getPixel(zoom.getWidth() / 2, zoom.getHeight() / 2);
        }
        return pixel;
    }

    @Test
    public void betterColoursDecodeTheLayersWithoutRounding() throws Exception {
        // The person layer is (230, 180, 150); RGB_565 rounds its green and blue.
        assertEquals(Integer.toHexString(Color.rgb(230, 182, 148)), Integer.toHexString(centreOnceDecoded()));
        // The second centreOnceDecoded builds a new activity, which decodes with the
        // better-colours setting on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_colors_better", true).commit();
        assertEquals(Integer.toHexString(Color.rgb(230, 180, 150)), Integer.toHexString(centreOnceDecoded()));
    }

    @Test
    public void fewerLayersThanTheCacheHoldsAreDecodedWithoutError() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Collecting errors from any thread lets the test assert that none were raised; tearDown
        // restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        // A bare ZoomView with a single layer, fewer than its cache holds.
        ZoomView view = new ZoomView(Robolectric.buildActivity(Activity.class).setup().get());
        ZoomView.ImageInfo image = new ZoomView.ImageInfo();
        image.id = R.raw.layer_person;
        image.meters = 1;
        view.setImageInfo(image);
        // layout gives the view a 100 × 100 size, so it has an area to draw into.
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        int pixel = Color.BLACK;
        for (int i = 0; i < 100 && pixel == Color.BLACK; i++) {
            view.draw(new Canvas(bitmap));
            pixel = bitmap.getPixel(50, 50);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The same rounded colour as the default-colours case.
        assertEquals(Color.rgb(230, 182, 148), pixel);
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    @Test
    public void settingsKeepTheDirectionSummaryAndCloseFromHome() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The new direction is stored while the screen is open, and the preference's summary must
        // follow it.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("pref_swipe_direction", "\u25b7").commit();
        assertEquals("\u25b7", settings.findPreference("pref_swipe_direction").getSummary());
        // Home in the action bar must finish the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheTextOfItsMarkup() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        TextView text = ShadowDialog.getLatestDialog().findViewById(ViewIds.about_text);
        String about = text.getText().toString();
        // The about text must carry the version line and the distributor, rendered from markup
        // with no tags left in it.
        assertTrue(about, about.contains("Cozmic Zoom Lite \u2212 1.0 (1)") && about.contains("Distributor: GooglePlay")
                && !about.contains("<b>"));
    }

    @Test
    public void upgradeAndOtherAppsOpenTheStore() {
        start();
        // The upgrade dialog's positive button must open the full build's store page.
        shadowOf(activity).clickMenuItem(R.id.menu_upgrade);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?hl=en&id=fr.belrebex.cozmic_zoom.full",
                intent.getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_other_apps);
        // The first other-apps item must lead to a store search with its name as the q parameter.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Cozmic Zoom", intent.getData().getQueryParameter("q"));
    }

    @Test
    public void menuOpensSettingsAndHelp() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertEquals(InfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionIsReported() throws Exception {
        start();
        // onCreate installed CrashReporter as the default handler; the test calls it directly
        // rather than throwing.
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(reporter instanceof CrashReporter);
        File log = new File(activity.getFilesDir(), "log.gz");
        // log.gz is deleted first, so the length check only passes for a file this report writes.
        log.delete();
        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(log.length() > 0);
        assertNotNull(CrashReporter.appContext);
        // getLogFile writes a fresh log.gz with the report's fields and the logcat dump.
        assertEquals(log, CrashReporter.getLogFile(activity));
        // With \A as the delimiter, next() returns the whole decompressed text.
        try (Scanner text = new Scanner(new GZIPInputStream(new FileInputStream(log)), "UTF-8")) {
            assertTrue(text.useDelimiter("\\A").next()
                    .contains("package_name=fr.belrebex.cozmic_zoom.lite_2\n"));
        }
    }
}

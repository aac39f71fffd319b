/*
 * Drives a full launch under Robolectric. It reads the launcher intent, builds and sets up the
 * activity that intent names, lets 250 frames of 16 ms pass, then follows the next started
 * activity until none is left. The chain runs twice. The last activity's decor view is then drawn
 * into a bitmap and saved as a PNG. print and printTexts write the activity's name, the action bar
 * title when it shows, and every visible non-empty TextView.
 */
package fr.belrebex.cozmic_zoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric as a device would: the launcher activity that the manifest names,
 * then each activity it starts. It is opened twice, since the first start finds the "show splash"
 * setting unset. Prints what each screen shows and writes target/screenshot.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Frames come only as time passes, so the swipe hint's endless animation lets the
        // looper go idle.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = null;
        for (int run = 1; run <= 2; run++) {
            // The launch intent is fetched again on each run, so the second run also starts from
            // the launcher activity.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                // Class.forName on the component's name lets any activity in the chain be built;
                // setup() takes it through create, start, resume and visible.
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                print(run, activity);
                // 250 × 16 ms is about 4 s of main-looper time, the same stretch MainScreenTest
                // lets pass before the splash finishes.
                for (int frame = 0; frame < 250; frame++) {
                    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                }
                // getNextStartedActivity consumes the intent, so each is followed once and null
                // ends the chain.
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // activity holds the last one started in the second run.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame starts decoding the layers beside the current one; the second shows them.
        root.draw(new Canvas(bitmap));
        // The sleep and the idle give the decoding started by the first draw time to finish and
        // deliver its result before the second draw.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(int run, Activity activity) {
        System.out.println("Start " + run + ": " + activity.getClass().getSimpleName()
                + (activity.getActionBar() != null && activity.getActionBar().isShowing()
                        ? " [" + activity.getActionBar().getTitle() + "]" : ""));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped along with their children, so only what shows is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

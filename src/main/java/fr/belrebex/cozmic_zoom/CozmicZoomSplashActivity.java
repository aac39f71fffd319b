/*
 * Splash screen that gives the shared splash base class its images, animations and a number,
 * answers its licence question from a stored preference, and opens the main zoom activity when the
 * splash ends.
 */
package fr.belrebex.cozmic_zoom;

import android.content.Intent;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.SplashActivity;

/**
 * SplashActivity for the Cozmic Zoom application.
 */
public class CozmicZoomSplashActivity extends SplashActivity {

    public CozmicZoomSplashActivity() {
        // Use the Milky Way for the splash screen
        super(R.drawable.milky_way_2010, R.drawable.splash, R.anim.splash_image, R.anim.splash_image_logo, 2013);
    }

    @Override
    protected boolean isLicensed() {
        // Returns the boolean stored under the show-splash key, which is false when that key was
        // never written.
        return SettingsActivity.getBooleanPreference(this, R.string.pref_show_splash);
    }

    @Override
    protected void onSplashFinished() {
        Intent intent = new Intent(this, CozmicZoomActivity.class);
        startActivity(intent);
    }

}

/*
 * Reads and writes the app's default shared preferences and shows them as a settings screen built
 * from the preferences XML. The static getters and setters are used by other activities. Each of
 * them first calls loadPreferences, which recovers from a preferences file that can't be read.
 * While the screen is in the foreground, it listens for changes so that the swipe-direction entry
 * always shows its current value as its summary.
 */
package fr.belrebex.cozmic_zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.CrashReporter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    /**
     * If the default preferences can't be loaded, the stored file is printed to stderr and
     * deleted, and the defaults from the preferences XML are written again before a second load.
     * If that second load also fails, the exception reaches the caller.
     */
    private static SharedPreferences loadPreferences(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        catch (Exception e) {
            CrashReporter.logException(e);
            try {
                // Dump the unreadable preferences file to stderr, then delete it
                File settingFile =
                    new File(context.getFilesDir().getPath() + "/../shared_prefs/" + context.getPackageName() + "_preferences.xml");
                FileReader reader = new FileReader(settingFile);
                int i;
                while ((i = reader.read()) >= 0) {
                    System.err.print((char)i);
                }
                reader.close();
                settingFile.delete();
            }
            catch (IOException e1) { 
                // An IOException here, such as a missing file, skips the delete, but the defaults
                // are still restored below.
                CrashReporter.logException(e1); 
            } 
            // The third argument, readAgain, makes the XML defaults apply even though they may
            // have been applied before.
            PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Each getter turns a string resource id into the preference key. A key that was never stored
     * gives false, 0 or the empty string.
     */
    public static boolean getBooleanPreference(Context context, int pKeyId) {
        return loadPreferences(context).getBoolean(context.getResources().getString(pKeyId), false);
    }

    public static float getFloatPreference(Context context, int pKeyId) {
        return loadPreferences(context).getFloat(context.getResources().getString(pKeyId), 0);
    }

    public static String getStringPreference(Context context, int pKeyId) {
        return loadPreferences(context).getString(context.getResources().getString(pKeyId), "");
    }

    /**
     * The setters use commit, so the value is written before the method returns.
     */
    public static void setBooleanPreference(Context context, int pKeyId, boolean value) {
        Editor edit = loadPreferences(context).edit();
        edit.putBoolean(context.getResources().getString(pKeyId), value);
        edit.commit();
    }

    public static void setFloatPreference(Context context, int pKeyId, float value) {
        Editor edit = loadPreferences(context).edit();
        edit.putFloat(context.getResources().getString(pKeyId), value);
        edit.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The summary starts as the stored swipe direction. From then on,
        // onSharedPreferenceChanged keeps it current.
        findPreference(this.getResources().getString(R.string.pref_swipe_direction))
                .setSummary(getStringPreference(this, R.string.pref_swipe_direction));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's home button, enabled above as Up on Honeycomb and later, closes the
        // screen.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed on pause and added again in onResume, so summaries are only
        // updated while the screen is visible.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the swipe-direction key has its summary refreshed. Other keys are ignored.
        if (key.equals(this.getResources().getString(R.string.pref_swipe_direction))) {
            findPreference(key).setSummary(sharedPreferences.getString(key, ""));
        }
        
    }

}

package fr.belrebex.lib;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public abstract class SplashActivity extends Activity implements Animation.AnimationListener {
    private int splashImageRes;
    private int splashLogoRes;
    private int imageAnimRes;
    private int logoAnimRes;
    private int startYear;
    /**
     * The system creates activities through a no-argument constructor, so a subclass needs one
     * that calls this constructor with fixed ids.
     */
    public SplashActivity(int splashImageRes, int splashLogoRes, int imageAnimRes,
            int logoAnimRes, int startYear) {
        this.splashImageRes = splashImageRes;
        this.splashLogoRes = splashLogoRes;
        this.imageAnimRes = imageAnimRes;
        this.logoAnimRes = logoAnimRes;
        this.startYear = startYear;
    }
    /**
     * Returns null for id 0 and otherwise loads the animation and registers this activity for its
     * end event.
     */
    private Animation loadAnimation(int animId) {
        if (animId == 0) { return null; }
        Animation anim = AnimationUtils.loadAnimation(this, animId);
        anim.setAnimationListener(this);
        return anim;
    }
    /**
     * With both animations running, onAnimationEnd fires twice, and this flag lets only the first
     * one finish the activity.
     */
    private boolean finished;
    private synchronized void finishOnce() {
        if (finished) { return; }
        finished = true;
        // finish comes first, so onSplashFinished runs while the activity is already finishing.
        finish();
        onSplashFinished();
    }

    protected void showSplash() {
        setContentView(LayoutIds.splash);
        final ImageView image = (ImageView) findViewById(ViewIds.splash_image);
        final ImageView logo = (ImageView) findViewById(ViewIds.splash_logo);
        final TextView text = (TextView) findViewById(ViewIds.splash_text);

        try {
            image.setImageResource(splashImageRes);
            logo.setImageResource(splashLogoRes);
        } catch (Exception e) {
            CrashReporter.logException(e);
            finishOnce();
            return;
        }

        // Format the copyright text.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String years;
        // A start year equal to the current year shows one year; otherwise the text is
        // "start-current".
        if (startYear == currentYear) {
            years = String.valueOf(currentYear);
        } else {
            years = startYear + "-" + currentYear;
        }

        final CharSequence appName = AppUtils.getAppLabel(this);
        final String appVersion = AppUtils.getVersionName(this);
        // \u00a9: copyright symbol.
        String formattedText = String.format("%s %s \u00a9 %s Vendor.example",
                appName, appVersion, years);
        text.setText(formattedText);

        // Animate image and logo.
        final Animation imageAnim = loadAnimation(imageAnimRes);
        final Animation logoAnim = loadAnimation(logoAnimRes);
        if (imageAnim != null) { image.startAnimation(imageAnim); }
        if (logoAnim != null) { logo.startAnimation(logoAnim); }
        // With neither animation, no animation end comes to finish the splash.
        if (imageAnim == null && logoAnim == null) { finishOnce(); }
    }

    @Override
    public void onAnimationEnd(Animation animation) { finishOnce(); }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // getActionBar only exists from Honeycomb on, so older devices skip hiding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        if (isLicensed()) {
            showSplash();
        } else {
            finishOnce();
        }
    }

    /**
     * Returning false skips the splash, but onSplashFinished is still called.
     */
    protected abstract boolean isLicensed();
    protected abstract void onSplashFinished();
}

/*
 * Replaces Toast.makeText under Robolectric so that every text toast carries a view holding a
 * TextView with the id android.R.id.message.
 */
package fr.belrebex.cozmic_zoom;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's text toasts have no view; on a device, an app that targets API 29 gets one with
 * the text in android.R.id.message, which ShowActivity restyles. Registered in
 * robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Delegating to ShadowToast keeps the toast recorded, so the tests can still read its text
        // through ShadowToast.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        // The frame wraps the message so that code looking it up by id finds it, as it would on a
        // device.
        toast.setView(view);
        return toast;
    }
}

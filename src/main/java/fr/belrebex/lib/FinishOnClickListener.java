/*
 * Dialog button listener that finishes the given activity whenever any button is pressed, used for
 * the OK button of the licensing error dialog.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    FinishOnClickListener(Activity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}

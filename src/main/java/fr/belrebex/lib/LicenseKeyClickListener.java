/*
 * OK handler for the key-entry dialog: it reads the typed key and, if it is exactly 12 characters,
 * starts server verification; otherwise it shows the not-found error dialog, whose OK closes the
 * activity.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

final class LicenseKeyClickListener implements DialogInterface.OnClickListener {
    final EditText keyField;
    final Activity activity;
    final LicenseChecker.LicenseCallback callback;

    LicenseKeyClickListener(EditText keyField, Activity activity, LicenseChecker.LicenseCallback callback) {
        this.keyField = keyField;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String key = keyField.getText().toString();
        // The input filter caps the length at 12, so this rejects only shorter keys, including an
        // empty one.
        if (key == null || key.length() != 12) {
            Activity activity = this.activity;
            LicenseChecker.createErrorDialog(activity, LicenseChecker.describeResult(activity, "NOT_FOUND")).show();
        } else {
            new LicenseChecker.KeyVerifyTask(this.activity, key, callback).
                    execute();
        }
    }
}

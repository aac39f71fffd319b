/*
 * Dialog key listener that consumes the first press of the search key, ignoring repeats, and lets
 * every other key pass through.
 */
package fr.belrebex.lib;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface arg0, int keyCode,
                         KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}

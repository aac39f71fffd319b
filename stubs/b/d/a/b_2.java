/*
 * Stand-in for a store's licensing SDK: the licence checker. The store's service can't be reached
 * here, so a check grants nothing: no callback is ever told that the app is licensed.
 */
package b.d.a;

import android.content.Context;

public class b_2 {
    private a_2 callback;

    public b_2(Context context) {
    }

    /** Sets the callback that hears the check's answer. */
    public void a(a_2 callback) {
        this.callback = callback;
    }

    /** Starts a check with the app's key. It grants nothing. */
    public void a(String key) {
    }
}

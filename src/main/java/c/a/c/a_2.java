package c.a.c;

import android.util.Log;

/**
 * Logger that writes to android.util.Log under the tag it was created with.
 * A message is only built and written when Log.isLoggable() allows its
 * priority for that tag.
 */
class a_2 extends c.a.b.b_2 {

    a_2(String tag) {
        this.a = tag;
    }

    // :::::::::: priority DEBUG ::::::::::

    @Override
    public void b(String msg) {
        a(Log.DEBUG, msg, (Throwable) null);
    }

    // :::::::::: priority INFO ::::::::::

    @Override
    public void c(String msg) {
        a(Log.INFO, msg, (Throwable) null);
    }

    // :::::::::: priority WARN ::::::::::

    @Override
    public void d(String msg) {
        a(Log.WARN, msg, (Throwable) null);
    }

    /**
     * Both of the format-with-arguments variants log at WARN.
     */
    @Override
    public void a(String format, Object arg1) {
        a(Log.WARN, format, arg1);
    }

    @Override
    public void a(String format, Object arg1, Object arg2) {
        a(Log.WARN, format, arg1, arg2);
    }

    // :::::::::: priority ERROR ::::::::::

    @Override
    public void a(String msg) {
        a(Log.ERROR, msg, (Throwable) null);
    }

    @Override
    public void a(String msg, Throwable t) {
        a(Log.ERROR, msg, t);
    }

    // :::::::::: private members ::::::::::

    private void a(int priority, String format, Object... args) {
        // The priority check comes before the formatting call, so nothing is formatted when this
        // tag is not loggable at that priority.
        if (!a(priority)) {
            return;
        }
        c.a.b.a_2 formatted = c.a.b.c_2.a(format, args);
        b(priority, formatted.a(), formatted.b());
    }

    private void a(int priority, String msg, Throwable t) {
        if (!a(priority)) {
            return;
        }
        b(priority, msg, t);
    }

    private boolean a(int priority) {
        return Log.isLoggable(a, priority);
    }

    /**
     * Log.println takes no throwable, so its stack trace is appended to the message on a new line.
     */
    private void b(int priority, String msg, Throwable t) {
        if (t != null) {
            msg = msg + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, a, msg);
    }
}

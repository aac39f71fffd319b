/*
 * Stand-in for the outside logging API that c.a.c binds to: a formatted message with the
 * throwable that came with its arguments.
 */
package c.a.b;

public final class a_2 {
    private final String message;
    private final Throwable throwable;

    a_2(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    /** The message with its arguments in place. */
    public String a() {
        return message;
    }

    /** The throwable, or null. */
    public Throwable b() {
        return throwable;
    }
}

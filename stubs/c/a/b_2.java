/*
 * Stand-in for the outside logging API that c.a.c binds to: the logger, with the calls that
 * c.a.c.a_2 writes.
 */
package c.a;

public interface b_2 {
    /** Error. */
    void a(String msg);

    /** Error, with a throwable. */
    void a(String msg, Throwable t);

    /** Warning, with one "{}" argument. */
    void a(String format, Object arg);

    /** Warning, with two "{}" arguments. */
    void a(String format, Object arg1, Object arg2);

    /** Debug. */
    void b(String msg);

    /** Info. */
    void c(String msg);

    /** Warning. */
    void d(String msg);
}

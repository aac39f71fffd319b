/*
 * Stand-in for the outside logging API that c.a.c binds to: the base of loggers that carry their
 * name.
 */
package c.a.b;

public abstract class b_2 implements c.a.b_2 {
    /** The logger's name. */
    protected String a;
}

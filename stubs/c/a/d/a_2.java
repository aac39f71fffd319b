/*
 * Stand-in for the outside logging API that c.a.c binds to: what a binding provides.
 */
package c.a.d;

public interface a_2 {
    /** The logger factory of the binding. */
    c.a.a_2 a();

    /** The class name of that factory. */
    String b();
}

/*
 * Stand-in for the outside logging API that c.a.c binds to: the logger factory.
 */
package c.a;

public interface a_2 {
    /** Returns the logger for a name. */
    b_2 a(String name);
}

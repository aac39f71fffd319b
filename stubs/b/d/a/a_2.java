/*
 * Stand-in for a store's licensing SDK: the callback that a check reports to. This stand-in's
 * checker never grants a licence, so it never calls back.
 */
package b.d.a;

public interface a_2 {
}

/*
 * Holds the splash layout's id as a fixed int constant.
 */
package fr.belrebex.lib;

public final class LayoutIds {
    public final static int splash = 2130903040;
}

/*
 * Fixed int ids for the about text and the splash image, logo and text views; MainScreenTest looks
 * views up by them.
 */
package fr.belrebex.lib;

public final class ViewIds {
    public final static int about_text = 2131230720;
    public final static int splash_image = 2131230721;
    public final static int splash_logo = 2131230722;
    public final static int splash_text = 2131230723;
}

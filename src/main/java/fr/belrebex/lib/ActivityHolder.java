/*
 * Base for objects that carry the activity a dialog listener acts on.
 */
package fr.belrebex.lib;

import android.app.Activity;

/**
 * Holds the activity that a dialog's listener acts on.
 */
class ActivityHolder {
	Activity activity;
}

/*
 * Adapts a Runnable to a dialog click. Any button runs it, and a null callback makes the click do
 * nothing extra.
 */
package fr.belrebex.lib;

import android.content.DialogInterface;

final class RunOnClickListener implements DialogInterface.OnClickListener {
	final Runnable callback;

	RunOnClickListener(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(callback != null)
			callback.run();
	}
}

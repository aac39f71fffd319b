/*
 * Runnable that shows the no-license dialog matching Licensing.store: the LG store gets a dialog
 * wired to a RetryListener, and any other store gets an error dialog given a LicenseFinishTask,
 * which finishes the activity.
 */
package fr.belrebex.lib;

/**
 * Affiche le dialogue d'absence de licence selon la boutique.
 */
class LicenseDialogTask implements Runnable {
	final Licensing.LicenseContext context;
	
	LicenseDialogTask(
			Licensing.LicenseContext context) {
		this.context = context;
	}
	
	public void run(){
		if (Licensing.store == Licensing.Store.LG){ // LG world
			Licensing.showDialog(
		    		context.activity,
		    		StringIds.unlicensed_dialog_title,
		    		StringIds.unlicensed_dialog_message,
		    		new RetryListener(this)
		    		).show();
		} else {
			String text = context.activity.getResources().getString(StringIds.dialog_message_license_invalid);
			// The error detail is added on a new line, in parentheses after the localized error
			// label, only when context.error is non-null.
			if (context.error != null){
				text += "\n(" + context.activity.getResources().getString(StringIds.error) + ": " + context.error + ")";
			}
			Licensing.showErrorDialog(context.activity, StringIds.no_license, text, new LicenseFinishTask(this)).show();
		}
	}
	
}

/*
 * Runnable that builds the warning dialog on the context's activity and shows it at once, passing
 * a DismissListener that keeps a reference to this task.
 */
package fr.belrebex.lib;

/**
 * Affiche l'avertissement d'absence de LG World.
 */
class WarningDialogTask implements Runnable {
	final Licensing.LicenseContext context;
	
	WarningDialogTask(
			Licensing.LicenseContext context) {
		this.context = context;
	}
	
	public void run(){
		Licensing.showDialog(
	    		context.activity,
	    		StringIds.warning_dialog_title,
	    		StringIds.no_lgworld_dialog_message,
	    		new DismissListener(this)
	    		).show();
	}
	
}

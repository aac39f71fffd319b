package fr.belrebex.lib;

/**
 * Ferme l'activité après le dialogue de licence invalide.
 */
class LicenseFinishTask implements Runnable {
	final LicenseDialogTask task;
	
	LicenseFinishTask(
			LicenseDialogTask task) {
		this.task = task;
	}
	
	public void run(){
		task.context.activity.finish();
	}
}

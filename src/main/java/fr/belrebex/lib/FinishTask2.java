/*
 * Keeps the license context it was built with and, when run, calls finish on that context's
 * activity.
 */
package fr.belrebex.lib;

/**
 * Ferme l'activité.
 */
class FinishTask2 implements Runnable {
	final Licensing.LicenseContext context;
	
	FinishTask2(
		Licensing.LicenseContext context
	){
		this.context = context;
	}
	
	public void run(){
		context.activity.finish();
	}
	
}

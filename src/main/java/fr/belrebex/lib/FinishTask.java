/*
 * Runnable that finishes the license context's activity whenever it is run.
 */
package fr.belrebex.lib;

class FinishTask implements Runnable {
	final Licensing.LicenseContext context;
	FinishTask(Licensing.LicenseContext context){
		this.context = context;
	}
	public void run(){
        context.activity.finish();
	}
}

/*
 * Creates one shared AppService on the first request and returns that same instance on every later
 * call.
 */
package fr.belrebex.cozmic_zoom;

import android.content.Context;

import vendor.shared.service.AppService;

public class ServiceHolder
{
	private static AppService instance;

	public static AppService getInstance(Context context)
	{
		// Only the context from the first call is used. Contexts passed on later calls are
		// ignored.
		if(instance == null)
			instance = new AppService(context);
		return instance;
	}
}

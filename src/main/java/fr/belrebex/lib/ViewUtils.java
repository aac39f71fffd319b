/*
 * View.setLayerType exists only from Honeycomb on, so on older platforms the call is skipped
 * silently and the view keeps its default rendering.
 */
package fr.belrebex.lib;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

@SuppressWarnings("WeakerAccess")
public class ViewUtils {
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setLayerType(View v, int layerType, Paint paint) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			v.setLayerType(layerType, paint);
	}
}

/*
 * Long-click handler that consumes every long press, so default long-press behaviour never runs.
 */
package fr.belrebex.cozmic_zoom;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener
{
	@Override public boolean onLongClick(View v)
	{
		return true;
	}
}

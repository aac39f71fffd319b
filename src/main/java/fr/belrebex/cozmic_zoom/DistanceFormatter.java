/*
 * Turns a distance in metres into styled text that pairs a readable value in a fitting unit with
 * the same distance in scientific notation. formatDistance joins the unit text from
 * formatDistanceValue with the mantissa and exponent from formatScientific. It then parses the
 * result with Html.fromHtml, so the exponent renders as a superscript.
 */
package fr.belrebex.cozmic_zoom;

import android.content.res.Resources;
import android.text.Html;

import fr.belrebex.cozmic_zoom.lite_2.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DistanceFormatter
{
	/**
	 * Whole-number format with grouping, used for values of ten or more of a unit. It follows the
	 * default locale's symbols.
	 */
	private static NumberFormat wholeFormat = new DecimalFormat("###,##0");
	/**
	 * Same grouping as above with one decimal place, used for values between one and ten of a
	 * unit.
	 */
	private static NumberFormat fractionFormat = new DecimalFormat("###,##0.0");
	/**
	 * Pinned to US symbols so the output always uses '.' and 'E', which formatScientific splits
	 * on.
	 */
	private static NumberFormat scientificFormat = new DecimalFormat("0.00E0", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Default locale's decimal separator, swapped into the mantissa so it matches the other two
	 * formats.
	 */
	private static final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

	/**
	 * Returns Spanned text from Html.fromHtml rather than a plain String.
	 */
	public static CharSequence formatDistance(Resources r, float distance)
	{
		return Html.fromHtml(formatDistanceValue(r, distance) + " (" + formatScientific(distance) + ")");
	}

	private static String formatDistanceValue(Resources r, float distance)
	{
		// Thresholds run from largest to smallest. Within a unit, values above ten show whole
		// numbers and values between one and ten show one decimal. Example: 2.0e16 exceeds
		// 9.460731e15 but not 9.460731e16, so it prints as 2.1 light-years (2.0e16 / 9.460731e15 ≈
		// 2.11). The millimetre band covers only 1 to 10 mm, so 5e-4 prints as 500 µm. Zero and
		// negative values fall through to the femtometre branch. Quantity 2 always selects the
		// plural label.
		if(distance > 9.460731e16f)
			return wholeFormat.format(distance / 9.460731e15f) + ' ' + r.getQuantityString(R.plurals.unit_ly, 2);
		else if(distance > 9.460731e15f)
			return fractionFormat.format(distance / 9.460731e15f) + ' ' + r.getQuantityString(R.plurals.unit_ly, 2);
		else if(distance > 1.4959786e12f)
			return wholeFormat.format(distance / 1.4959786e11f) + ' ' + r.getQuantityString(R.plurals.unit_au, 2);
		else if(distance > 1.4959786e11f)
			return fractionFormat.format(distance / 1.4959786e11f) + ' ' + r.getQuantityString(R.plurals.unit_au, 2);
		else if(distance > 1.0e4)
			return wholeFormat.format(distance / 1000.0) + ' ' + r.getQuantityString(R.plurals.unit_km, 2);
		else if(distance > 1000.0)
			return fractionFormat.format(distance / 1000.0) + ' ' + r.getQuantityString(R.plurals.unit_km, 2);
		else if(distance > 10.0)
			return wholeFormat.format(distance) + ' ' + r.getQuantityString(R.plurals.unit_m, 2);
		else if(distance > 1.0f)
			return fractionFormat.format(distance) + ' ' + r.getQuantityString(R.plurals.unit_m, 2);
		else if(distance > 1.0e-1)
			return wholeFormat.format(distance * 1.0e2) + ' ' + r.getQuantityString(R.plurals.unit_cm, 2);
		else if(distance > 1.0e-2)
			return fractionFormat.format(distance * 1.0e2) + ' ' + r.getQuantityString(R.plurals.unit_cm, 2);
		else if(distance > 1.0e-3)
			return fractionFormat.format(distance * 1.0e3) + ' ' + r.getQuantityString(R.plurals.unit_mm, 2);
		else if(distance > 1.0e-5)
			return wholeFormat.format(distance * 1.0e6) + ' ' + r.getQuantityString(R.plurals.unit_µm, 2);
		else if(distance > 1.0e-6)
			return fractionFormat.format(distance * 1.0e6) + ' ' + r.getQuantityString(R.plurals.unit_µm, 2);
		else if(distance > 1.0e-8)
			return wholeFormat.format(distance * 1.0e9) + ' ' + r.getQuantityString(R.plurals.unit_nm, 2);
		else if(distance > 1.0e-9)
			return fractionFormat.format(distance * 1.0e9) + ' ' + r.getQuantityString(R.plurals.unit_nm, 2);
		else if(distance > 1.0e-11)
			return wholeFormat.format(distance * 1.0e12) + ' ' + r.getQuantityString(R.plurals.unit_pm, 2);
		else if(distance > 1.0e-12)
			return fractionFormat.format(distance * 1.0e12) + ' ' + r.getQuantityString(R.plurals.unit_pm, 2);
		else if(distance > 1.0e-14)
			return wholeFormat.format(distance * 1.0e15) + ' ' + r.getQuantityString(R.plurals.unit_fm, 2);
		else
			return fractionFormat.format(distance * 1.0e15) + ' ' + r.getQuantityString(R.plurals.unit_fm, 2);
	}

	/**
	 * Example: 1.5e20 formats as "1.50E20", which splits into mantissa "1.50" and exponent "20".
	 * For 0.001 the exponent is "-3".
	 */
	private static CharSequence formatScientific(float distance)
	{
		String format = scientificFormat.format(distance);
		int eIndex = format.indexOf('E');
		// The mantissa is re-localized, so a locale that uses a comma shows 1,50.
		String mantissa = format.substring(0, eIndex).replace('.', decimalSeparator);
		String exponent = format.substring(eIndex + 1);

		// The tags become a superscript only after formatDistance passes this text through
		// Html.fromHtml.
		return mantissa + "×10<sup><small>" + exponent + "</small></sup>m";
	}
}

/*
 * Checks two rules of the app under Robolectric: how a distance in metres is written as a human
 * unit followed by metres in scientific notation, and how the four arrow glyphs map to gesture
 * directions and rotation degrees.
 */
package fr.belrebex.cozmic_zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Resolves the app's resources from the Robolectric application so the formatter can load its
     * unit strings, then flattens the result with toString so only the text is compared.
     */
    private static String format(float meters) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        return DistanceFormatter.formatDistance(res, meters).toString();
    }

    @Test
    public void distancesTakeTheUnitOfTheFirstThresholdTheyPass() {
        // Each value takes the unit of the first threshold it passes: 1.42e17 m reads as 15
        // light-years. The bracket always repeats the metres with three significant digits.
        assertEquals("15 light-years (1.42\u00d71017m)", format(1.42e17f));
        assertEquals("2.6 light-years (2.50\u00d71016m)", format(2.5e16f));
        assertEquals("10 AU (1.50\u00d71012m)", format(1.5e12f));
        assertEquals("12,000 km (1.20\u00d7107m)", format(1.2e7f));
        assertEquals("1.5 cm (1.50\u00d710-2m)", format(0.015f));
        assertEquals("500 \u00b5m (5.00\u00d710-4m)", format(5e-4f));
        assertEquals("3.0 fm (3.00\u00d710-15m)", format(3e-15f));
        // Zero passes no threshold and falls through to the smallest unit, fm, with both mantissa
        // and exponent printed as zero.
        assertEquals("0.0 fm (0.00\u00d7100m)", format(0));
    }

    @Test
    public void onlyTheFourArrowsAreDirections() {
        ZoomView zoom = new ZoomView(RuntimeEnvironment.getApplication());
        // The arrows are up, down, left and right in that order, stored as directions 1 to 4 and
        // mapped to 0, 180, -90 and 90 degrees.
        String[] arrows = {"\u25b3", "\u25bd", "\u25c1", "\u25b7"};
        int[] degrees = {0, 180, -90, 90};
        for (int i = 0; i < 4; i++) {
            zoom.setGestureDirection(arrows[i]);
            assertEquals(i + 1, zoom.getGestureDirection());
            assertEquals(degrees[i], ZoomView.directionToDegrees(i + 1));
        }
        // A null or unknown string must throw IllegalArgumentException and keep the last valid
        // direction, 4 from the right arrow.
        for (String bad : new String[] {null, "v"}) {
            try {
                zoom.setGestureDirection(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                assertEquals(4, zoom.getGestureDirection());
            }
        }
    }
}

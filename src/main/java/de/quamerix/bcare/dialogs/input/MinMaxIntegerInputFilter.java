package de.quamerix.bcare.dialogs.input;

import android.text.Spanned;
import android.util.Log;

/**
 * Integer minimum/maximum input filter.
 */
public class MinMaxIntegerInputFilter implements IMinMaxInputFilter {

    private final int min;
    private final int max;

    /**
     * Standard constructor, minimum will be set to 0.
     * 
     * @param max
     *            current maximum
     */
    public MinMaxIntegerInputFilter(final int max) {
        // Negative values are never accepted with this constructor.
        this(0, max);
    }

    /**
     * Standard constructor.
     * 
     * @param min
     *            current minimum
     * @param max
     *            current maximum
     */
    public MinMaxIntegerInputFilter(final int min, final int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Returns null to accept the user's change, or an empty String to reject
     * the change.
     */
    @Override
    public CharSequence filter(CharSequence source, final int start, int end, Spanned dest, int dstart, int dend) {

        String newValue;
        int intValue;

        final String normalizedText;

        normalizedText = dest.toString();
        source = source.toString();

        newValue = normalizedText.toString();
        // Same rebuild as the double filter. Example: "40" with dstart = dend = 2 and source "5"
        // gives "405", which fails for max 100.
        newValue = newValue.substring(0, dstart) + newValue.substring(dend, newValue.length());

        newValue = newValue.substring(0, dstart) + source.toString() + newValue.substring(dstart, newValue.length());

        try {
            // Only plain digits pass, so a sign, a decimal point or empty text is rejected. Values
            // below 0 can never be typed, even with a negative min.
            if (newValue.matches("\\d+")) {

                intValue = Integer.parseInt(newValue);

                if (intValue >= min && intValue <= max) {
                    return null;
                }
            }
        }
        catch (final Exception e) {
            Log.w("BCARE", "Couldn't parse value \"" + newValue + "\"to integer!", e);
        }

        return "";
    }
}

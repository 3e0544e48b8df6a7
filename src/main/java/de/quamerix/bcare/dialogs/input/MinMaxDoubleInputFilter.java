package de.quamerix.bcare.dialogs.input;

import android.text.Spanned;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Double minimum/maximum input filter.
 */
public class MinMaxDoubleInputFilter implements IMinMaxInputFilter {

    private final double min;
    private final double max;

    /**
     * Standard constructor, minimum will be set to 0.
     * 
     * @param max
     *            current maximum
     */
    public MinMaxDoubleInputFilter(final int max) {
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
    public MinMaxDoubleInputFilter(final int min, final int max) {
        this.min = min;
        this.max = max;
    }

    
    /**
     * Returns null to accept the user's change, or an empty String to reject
     * the change.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String newText;
        String normalizedText;

        normalizedText = dest.toString();
        // Rebuilds the text as it would read after the edit: drop dest[dstart, dend), then insert
        // source at dstart. Example: "12.5" with dstart 1, dend 2 and source "9" gives "19.5".
        normalizedText = normalizedText.substring(0, dstart) + normalizedText.substring(dend, normalizedText.length());

        newText = normalizedText.substring(0, dstart) + source.toString() + normalizedText.substring(dstart, normalizedText.length());

        // An edit that leaves the field empty is rejected too, because empty text is not a number.
        if(NumberUtils.isNumber(newText) == true) {

            double val = Double.parseDouble(newText);
            if (val >= min && val <= max) {
                return null;
            }
        }

        return "";
    }
}

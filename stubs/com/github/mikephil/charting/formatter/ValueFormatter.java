// Stand-in for MPAndroidChart's ValueFormatter, written from this app's callers: the statistic
// fragments subclass it and override getFormattedValue(float); it is set on axes and data sets.
// The stand-in charts call it once per label they draw. The default text has one decimal.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class ValueFormatter {

    public ValueFormatter() {
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}

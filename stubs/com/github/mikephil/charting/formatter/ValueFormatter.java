// Stand-in for MPAndroidChart's ValueFormatter, written from this app's callers: the statistic
// fragments subclass it and override getFormattedValue(float), getBarLabel(BarEntry),
// getBarStackedLabel(float, BarEntry) or getPointLabel(Entry); it is set on axes and data sets. The
// stand-in charts call it once per label they draw: getBarLabel for a bar, getBarStackedLabel for a
// bar's segment, getPointLabel for a line point, getFormattedValue for the rest.
// The default text has one decimal.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.Locale;

public class ValueFormatter {

    public ValueFormatter() {
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    public String getBarStackedLabel(float value, BarEntry stackedEntry) {
        return getFormattedValue(value);
    }

    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }
}

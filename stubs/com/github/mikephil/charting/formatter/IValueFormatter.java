// Stand-in for MPAndroidChart's IValueFormatter, written from this app's callers:
// TemperatureStatisticFragment.DataSetFormatter implements it; nothing passes it to a chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}

// Stand-in for MPAndroidChart's ILineDataSet, written from this app's callers:
// PercentileBaseStatisticFragment reads getYMin/getYMax and sets a value formatter. The circle
// getters are what the stand-in LineChart reads to draw.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    float getCircleRadius();
}

// Stand-in for MPAndroidChart's LineData, written from this app's callers:
// PercentileBaseStatisticFragment, TemperatureStatisticFragment, ServicePercentileStatistics and
// ServiceTaskStatistics create LineData(), add ILineDataSets and read counts and sets back
// (see ChartData).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
    }
}

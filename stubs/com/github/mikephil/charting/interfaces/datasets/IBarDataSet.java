// Stand-in for MPAndroidChart's IBarDataSet, written from this app's callers: the statistic bar
// fragments keep data sets as IBarDataSet and call getYMax, getEntryForIndex and setValueFormatter.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}

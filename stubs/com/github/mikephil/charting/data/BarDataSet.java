// Stand-in for MPAndroidChart's BarDataSet, written from this app's callers: the statistic bar
// fragments create BarDataSet(List<BarEntry>, label), set colours and formatters, and read
// getEntryCount, getYMax and getValues (see DataSet). For stacked entries getYMax is the
// largest sum.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}

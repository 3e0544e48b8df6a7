// Stand-in for MPAndroidChart's YAxis, written from this app's callers: the statistic fragments
// configure the left axis, switch the right one off, and PercentileBaseStatisticFragment reads
// getAxisMinimum/getAxisMaximum/getLabelCount back (see AxisBase).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }
}

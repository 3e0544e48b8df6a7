// Stand-in for MPAndroidChart's ChartData, written from this app's callers: the shared part of
// BarData and LineData. Holds the data sets in the order added (a set may be held by several
// ChartData objects), gives counts, sets by index (null when out of range), the total entry
// count and min/max over all non-empty sets. Plain Java: it is built on background threads.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets = new ArrayList<>();

    public void addDataSet(T dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    /** Number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T dataSet : dataSets) {
            count += dataSet.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    private float bound(boolean onX, boolean max) {
        boolean found = false;
        float result = 0f;
        for (T dataSet : dataSets) {
            if (dataSet.getEntryCount() == 0) {
                continue;
            }
            float value = onX ? (max ? dataSet.getXMax() : dataSet.getXMin())
                    : (max ? dataSet.getYMax() : dataSet.getYMin());
            if (!found || (max ? value > result : value < result)) {
                result = value;
                found = true;
            }
        }
        return result;
    }

    /** Sets the value text colour of every data set held now. */
    public void setValueTextColor(int color) {
        for (T dataSet : dataSets) {
            dataSet.setValueTextColor(color);
        }
    }

    /** Sets the value text size (dp) of every data set held now. */
    public void setValueTextSize(float size) {
        for (T dataSet : dataSets) {
            dataSet.setValueTextSize(size);
        }
    }
}

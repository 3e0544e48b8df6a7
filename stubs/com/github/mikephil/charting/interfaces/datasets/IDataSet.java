// Stand-in for MPAndroidChart's IDataSet, written from this app's callers: the common part of
// IBarDataSet and ILineDataSet (entries by index, min/max, formatter) plus what the stand-in
// charts read to draw a set (colours, value text).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    /** The entry at the given position, or null when the position is out of range. */
    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    /** The colour for the given running index (wraps around the colour list). */
    int getColor(int index);

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    void setValueTextColor(int color);

    int getValueTextColor();

    void setValueTextSize(float size);

    float getValueTextSize();
}

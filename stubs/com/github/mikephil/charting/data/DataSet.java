// Stand-in for MPAndroidChart's DataSet, written from this app's callers: the shared part of
// BarDataSet and LineDataSet. It keeps the caller's entry list (which stays mutable, see
// PercentileBaseStatisticFragment adding entries later), a label, colours, a value formatter and
// value text settings. Min/max are computed from the entries present at call time; null entries
// are skipped, and an empty set gives 0.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private static final int DEFAULT_COLOR = Color.rgb(66, 133, 180);
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter();

    private final List<T> values;
    private final String label;
    private List<Integer> colors = Collections.singletonList(DEFAULT_COLOR);
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
    }

    /** The entry list given to the constructor (not a copy). */
    public List<T> getValues() {
        return values;
    }

    public boolean addEntry(T entry) {
        if (entry == null) {
            return false;
        }
        return values.add(entry);
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        if (index < 0 || index >= values.size()) {
            return null;
        }
        return values.get(index);
    }

    @Override
    public float getXMin() {
        return bound(true, false);
    }

    @Override
    public float getXMax() {
        return bound(true, true);
    }

    @Override
    public float getYMin() {
        return bound(false, false);
    }

    @Override
    public float getYMax() {
        return bound(false, true);
    }

    private float bound(boolean onX, boolean max) {
        boolean found = false;
        float result = 0f;
        for (T entry : values) {
            if (entry == null) {
                continue;
            }
            float value = onX ? entry.getX() : entry.getY();
            if (!found || (max ? value > result : value < result)) {
                result = value;
                found = true;
            }
        }
        return result;
    }

    public void setColor(int color) {
        colors = Collections.singletonList(color);
    }

    /** One colour per drawn rectangle (running over all segments of all entries), wrapping around. */
    public void setColors(List<Integer> colors) {
        if (colors == null || colors.isEmpty()) {
            setColor(DEFAULT_COLOR);
        } else {
            this.colors = new ArrayList<>(colors);
        }
    }

    @Override
    public int getColor(int index) {
        return colors.get(Math.abs(index) % colors.size());
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The formatter set last, or a plain default one. */
    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    /** Text size in dp. */
    @Override
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }
}

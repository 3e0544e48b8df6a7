// Stand-in for MPAndroidChart's AxisBase, written from this app's callers: the settings the
// statistic fragments give both axes (line colour/width, formatter, minimum/maximum, label
// count, granularity). Getters return the last value set; the stand-in charts draw with them.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter();

    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private ValueFormatter valueFormatter;
    private float axisMinimum;
    private float axisMaximum;
    private boolean axisMinimumCustom;
    private boolean axisMaximumCustom;
    private int labelCount = 6;
    private float granularity;

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** Line width in dp. */
    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The formatter set last, or a plain default one. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
        this.axisMinimumCustom = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** True once setAxisMinimum was called; otherwise the chart takes the minimum from its data. */
    public boolean isAxisMinimumCustom() {
        return axisMinimumCustom;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
        this.axisMaximumCustom = true;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** True once setAxisMaximum was called; otherwise the chart takes the maximum from its data. */
    public boolean isAxisMaximumCustom() {
        return axisMaximumCustom;
    }

    /** Number of label steps, kept within 2..25. */
    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Smallest distance between two labels, in axis units (0 = no limit). */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}

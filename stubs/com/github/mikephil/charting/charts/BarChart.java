// Stand-in for MPAndroidChart's BarChart, written from this app's callers:
// AbstractBaseStatisticBarChartFragment (and BottleStatisticFragment, the rhythm fragments) find
// it in fragment_statistic_bar_chart, set BarData, configure axes and switch interaction off.
// It keeps the settings and draws each bar, or each segment of a stacked bar, as a
// rectangle from 0 upward, coloured by the data set's colour for the running segment index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean highlightPerDrag = true;
    private boolean highlightFullBar;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In MPAndroidChart, this setting and the three after it change how touch zooms and
     * highlights. This stub only stores the flags and never reads them, so touch has no effect.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBar = enabled;
    }

    /** False: value texts are drawn inside the top of the bar (or segment) instead of above it. */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    @Override
    protected float getDataXMin() {
        return getData().getXMin() - getData().getBarWidth() / 2f;
    }

    @Override
    protected float getDataXMax() {
        return getData().getXMax() + getData().getBarWidth() / 2f;
    }

    @Override
    protected float getDataYMin() {
        return Math.min(0f, getData().getYMin());
    }

    @Override
    protected float getDataYMax() {
        return Math.max(0f, getData().getYMax());
    }

    @Override
    protected void collectValueLabels(List<ValueLabel> labels) {
        BarData data = getData();
        for (int k = 0; k < data.getDataSetCount(); k++) {
            IBarDataSet dataSet = data.getDataSetByIndex(k);
            if (!dataSet.isDrawValuesEnabled()) {
                continue;
            }
            ValueFormatter formatter = dataSet.getValueFormatter();
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                if (entry == null) {
                    continue;
                }
                float[] values = entry.getYVals();
                if (values == null) {
                    addLabel(labels, dataSet, entry.getX(), entry.getY(), formatter.getBarLabel(entry));
                } else {
                    float base = 0f;
                    for (float value : values) {
                        base += value;
                        addLabel(labels, dataSet, entry.getX(), base, formatter.getBarStackedLabel(value, entry));
                    }
                }
            }
        }
    }

    private void addLabel(List<ValueLabel> labels, IBarDataSet dataSet, float x, float y, String text) {
        if (text != null && !text.isEmpty()) {
            labels.add(new ValueLabel(x, y, text, dataSet.getValueTextColor(), dataSet.getValueTextSize(), !drawValueAboveBar));
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        float halfWidth = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);

        for (int k = 0; k < data.getDataSetCount(); k++) {
            IBarDataSet dataSet = data.getDataSetByIndex(k);
            int colorIndex = 0;
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                if (entry == null) {
                    continue;
                }
                float left = pixelX(entry.getX() - halfWidth);
                float right = pixelX(entry.getX() + halfWidth);
                float[] values = entry.getYVals();
                if (values == null) {
                    paint.setColor(dataSet.getColor(colorIndex++));
                    drawBar(canvas, left, right, 0f, entry.getY());
                } else {
                    float base = 0f;
                    for (float value : values) {
                        paint.setColor(dataSet.getColor(colorIndex++));
                        drawBar(canvas, left, right, base, base + value);
                        base += value;
                    }
                }
            }
        }
    }

    /**
     * In this stub, each bar is a plain filled rectangle scaled by the Y animation phase. The
     * library can also draw bar shadows and borders when a chart or data set enables them.
     */
    private void drawBar(Canvas canvas, float left, float right, float from, float to) {
        float y1 = pixelY(from * getPhaseY());
        float y2 = pixelY(to * getPhaseY());
        canvas.drawRect(left, Math.min(y1, y2), right, Math.max(y1, y2), paint);
    }
}

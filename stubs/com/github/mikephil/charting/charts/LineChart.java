// Stand-in for MPAndroidChart's LineChart, written from this app's callers:
// PercentileBaseStatisticFragment and TemperatureStatisticFragment find it in their layouts,
// set LineData and configure axes. It keeps the settings and draws each data set as
// a plain line through its entries in list order, with circles when the set asks for them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getDataXMin() {
        return getData().getXMin();
    }

    @Override
    protected float getDataXMax() {
        return getData().getXMax();
    }

    @Override
    protected float getDataYMin() {
        return getData().getYMin();
    }

    @Override
    protected float getDataYMax() {
        return getData().getYMax();
    }

    @Override
    protected void collectValueLabels(List<ValueLabel> labels) {
        LineData data = getData();
        for (int k = 0; k < data.getDataSetCount(); k++) {
            ILineDataSet dataSet = data.getDataSetByIndex(k);
            if (!dataSet.isDrawValuesEnabled()) {
                continue;
            }
            ValueFormatter formatter = dataSet.getValueFormatter();
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                Entry entry = dataSet.getEntryForIndex(i);
                if (entry == null) {
                    continue;
                }
                String text = formatter.getPointLabel(entry);
                if (text != null && !text.isEmpty()) {
                    labels.add(new ValueLabel(entry.getX(), entry.getY(), text,
                            dataSet.getValueTextColor(), dataSet.getValueTextSize(), false));
                }
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        LineData data = getData();
        // Every data set is drawn here, hidden ones too, whereas the MPAndroidChart renderer skips
        // data sets that are not visible.
        for (int k = 0; k < data.getDataSetCount(); k++) {
            ILineDataSet dataSet = data.getDataSetByIndex(k);

            paint.setStyle(Paint.Style.STROKE);
            // The line width is fixed at 1 dp in this stub, and every segment is straight;
            // MPAndroidChart uses the data set's own line width and also draws its cubic and
            // stepped modes.
            paint.setStrokeWidth(dp(1f));
            paint.setColor(dataSet.getColor(0));
            float lastX = 0f;
            float lastY = 0f;
            boolean hasLast = false;
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                Entry entry = dataSet.getEntryForIndex(i);
                if (entry == null) {
                    continue;
                }
                float x = pixelX(entry.getX());
                float y = pixelY(entry.getY() * getPhaseY());
                if (hasLast) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
                hasLast = true;
            }

            if (dataSet.isDrawCirclesEnabled()) {
                float radius = dp(dataSet.getCircleRadius());
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < dataSet.getEntryCount(); i++) {
                    Entry entry = dataSet.getEntryForIndex(i);
                    if (entry == null) {
                        continue;
                    }
                    float x = pixelX(entry.getX());
                    float y = pixelY(entry.getY() * getPhaseY());
                    paint.setColor(dataSet.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (dataSet.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2f, paint);
                    }
                }
            }
        }
    }
}

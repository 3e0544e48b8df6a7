// Stand-in for MPAndroidChart's Chart base class, written from this app's callers: what
// BarChart and LineChart share in the statistic fragments (data, axes, legend, description,
// no-data text, interaction switches, animateY). It keeps what it is given and
// draws plainly: axis lines, axis labels and value labels via the formatters, and the data
// through the subclass. Labels are made once per setData / notifyDataSetChanged (each formatter
// is called once per label, value labels in data set and entry order) and reused on redraws.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    private static final int MAX_AXIS_LABELS = 1000;

    private T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;

    private float phaseY = 1f;
    private ValueAnimator animator;

    // value range shown, and the labels made from it by prepareLabels()
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    private boolean labelsPrepared;
    private final List<AxisLabel> xLabels = new ArrayList<>();
    private final List<AxisLabel> yLabels = new ArrayList<>();
    private final List<ValueLabel> valueLabels = new ArrayList<>();

    private final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        labelsPrepared = false;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Takes up changed data and axis settings: the labels are made again. */
    public void notifyDataSetChanged() {
        prepareLabels();
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Null is accepted: no description. */
    public void setDescription(Description description) {
        this.description = description;
    }

    /** Drawn when there is no data; an empty text draws nothing. */
    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Value labels are drawn only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
        labelsPrepared = false;
    }

    /** Grows the data from 0 to full height over the given time. */
    public void animateY(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(animation -> {
            phaseY = (Float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phaseY = 1f;
        super.onDetachedFromWindow();
    }

    /** Lowest x of the data (used when the x axis has no minimum set). */
    protected abstract float getDataXMin();

    protected abstract float getDataXMax();

    protected abstract float getDataYMin();

    protected abstract float getDataYMax();

    /** Adds the value labels of the data, calling each data set's formatter once per label. */
    protected abstract void collectValueLabels(List<ValueLabel> labels);

    /** Draws the data; map values with pixelX/pixelY, scale y with getPhaseY(). */
    protected abstract void drawData(Canvas canvas);

    protected float getPhaseY() {
        return phaseY;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private void prepareLabels() {
        labelsPrepared = true;
        xLabels.clear();
        yLabels.clear();
        valueLabels.clear();
        if (!hasData()) {
            return;
        }

        xMin = xAxis.isAxisMinimumCustom() ? xAxis.getAxisMinimum() : getDataXMin();
        xMax = xAxis.isAxisMaximumCustom() ? xAxis.getAxisMaximum() : getDataXMax();
        if (!(xMax > xMin)) {
            xMax = xMin + 1f;
        }
        yMin = axisLeft.isAxisMinimumCustom() ? axisLeft.getAxisMinimum() : getDataYMin();
        yMax = axisLeft.isAxisMaximumCustom() ? axisLeft.getAxisMaximum() : getDataYMax();
        if (!(yMax > yMin)) {
            yMax = yMin + 1f;
        }

        if (axisLeft.isEnabled()) {
            // evenly spaced from the top down, so the top label is exactly the axis maximum;
            // steps of half a unit or more are rounded to whole units
            float step = (yMax - yMin) / axisLeft.getLabelCount();
            if (step >= 0.5f) {
                step = Math.max(1, Math.round(step));
            }
            List<Float> positions = new ArrayList<>();
            for (int i = 0; i < MAX_AXIS_LABELS; i++) {
                float position = yMax - i * step;
                if (position < yMin - step / 1000f) {
                    break;
                }
                positions.add(position);
            }
            Collections.reverse(positions);
            for (float position : positions) {
                yLabels.add(new AxisLabel(position, axisLeft.getValueFormatter().getFormattedValue(position)));
            }
        }

        if (xAxis.isEnabled()) {
            // about labelCount labels at multiples of a step (whole units, at least the granularity)
            float step = Math.max((xMax - xMin) / xAxis.getLabelCount(), xAxis.getGranularity());
            if (step >= 0.5f) {
                step = Math.max(Math.max(1, Math.round(step)), xAxis.getGranularity());
            }
            boolean centered = xAxis.isCenterAxisLabelsEnabled();
            float first = (float) (centered ? Math.floor(xMin / step) : Math.ceil(xMin / step)) * step;
            float offset = centered ? 0.5f : 0f;
            for (int i = 0; i < MAX_AXIS_LABELS; i++) {
                float position = first + i * step + offset;
                if (position > xMax + step / 1000f) {
                    break;
                }
                if (position >= xMin - step / 1000f) {
                    xLabels.add(new AxisLabel(position, xAxis.getValueFormatter().getFormattedValue(position)));
                }
            }
        }

        if (data.getEntryCount() < maxVisibleValueCount) {
            collectValueLabels(valueLabels);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!labelsPrepared) {
            prepareLabels();
        }

        if (!hasData()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                paint.setTextSize(dp(12f));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(axisLeft.getTextSize()));
        float yLabelWidth = 0f;
        for (AxisLabel label : yLabels) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(label.text));
        }
        float xTextSize = dp(xAxis.getTextSize());

        content.set(getPaddingLeft() + (axisLeft.isEnabled() ? yLabelWidth + dp(4f) : 0f),
                getPaddingTop() + dp(12f),
                getWidth() - getPaddingRight() - dp(8f),
                getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? xTextSize + dp(6f) : 0f));
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        canvas.save();
        canvas.clipRect(content.left, 0f, content.right, content.bottom);
        drawData(canvas);
        canvas.restore();

        drawAxes(canvas, xTextSize);

        for (ValueLabel label : valueLabels) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(label.color);
            paint.setTextSize(dp(label.textSize));
            paint.setTextAlign(Paint.Align.CENTER);
            float y = pixelY(label.y * phaseY);
            float baseline = label.inside ? y + dp(label.textSize) + dp(2f) : y - dp(4f);
            canvas.drawText(label.text, pixelX(label.x), baseline, paint);
        }

        if (description != null && description.isEnabled() && description.getText() != null
                && !description.getText().isEmpty()) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - dp(4f), paint);
        }
    }

    private void drawAxes(Canvas canvas, float xTextSize) {
        if (xAxis.isEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            for (AxisLabel label : xLabels) {
                float x = pixelX(label.position);
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = paint.measureText(label.text) / 2f;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                canvas.drawText(label.text, x, content.bottom + dp(3f) + xTextSize, paint);
            }
        }

        if (axisLeft.isEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(dp(axisLeft.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            for (AxisLabel label : yLabels) {
                canvas.drawText(label.text, content.left - dp(4f), pixelY(label.position) + paint.getTextSize() / 3f, paint);
            }
        }
    }

    /** One axis label: its position on the axis and the formatter's text. */
    public static final class AxisLabel {
        public final float position;
        public final String text;

        AxisLabel(float position, String text) {
            this.position = position;
            this.text = text;
        }
    }

    /** One value label at (x, y); inside = drawn below y (inside a bar) instead of above. */
    public static final class ValueLabel {
        public final float x;
        public final float y;
        public final String text;
        public final int color;
        public final float textSize;
        public final boolean inside;

        ValueLabel(float x, float y, String text, int color, float textSize, boolean inside) {
            this.x = x;
            this.y = y;
            this.text = text;
            this.color = color;
            this.textSize = textSize;
            this.inside = inside;
        }
    }
}

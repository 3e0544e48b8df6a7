/*
 * Draws a daily rhythm: each day is one stacked bar spanning 24 y units. The segments are colored
 * for recorded intervals and white for the gaps between them. loadChartData gets stacked entries
 * from the subclass hook and picks a bar color by load type. createNewBarDataSet merges
 * overlapping intervals, turns the interval edges into segment heights and builds a matching color
 * list. The min/max/average view and animation are turned off, y steps are 1, and y labels are
 * clock hours from YAxisFormatter. Without legend animations, the month legend replaces the week
 * legend and compare layouts.
 */
package de.quamerix.bcare.activities.fragments.statistics;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.model.statistics.StackedStatisticEntry;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRhythmStatisticFragment extends AbstractBaseStatisticBarChartFragment {

    /**
     * This array is static, so all instances share it. It is refilled from resources each time
     * onActivityCreated runs.
     */
    protected static final int[] LEGEND_COLOR_ARRAY = new int[4];

    /**
     * Returned by getMonthLegendDrawables for the month legend, one shape per legend color.
     */
    protected static final int[] MONTH_LEGEND_DRAWABLE_IDS = new int[] {
            R.drawable.shape_statistic_legend_rhythm_color_1,
            R.drawable.shape_statistic_legend_rhythm_color_2,
            R.drawable.shape_statistic_legend_rhythm_color_3,
            R.drawable.shape_statistic_legend_rhythm_color_4,
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after super.onActivityCreated so the chart and root view exist. It fixes the
        // chart height at 310dp, converted to pixels for the current display.
        final ViewGroup.LayoutParams layoutParams = getChart().getLayoutParams();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f,
                getResources().getDisplayMetrics());
        getChart().setLayoutParams(layoutParams);

        getView().findViewById(R.id.statisticsLegendYAxisLayout).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.statisticsLegendYAxisText)).setText(R.string.statistic_text_time);

        LEGEND_COLOR_ARRAY[0] = getResources().getColor(R.color.color_statistic_chart_bar_rhythm_legend_color_1);
        LEGEND_COLOR_ARRAY[1] = getResources().getColor(R.color.color_statistic_chart_bar_rhythm_legend_color_2);
        LEGEND_COLOR_ARRAY[2] = getResources().getColor(R.color.color_statistic_chart_bar_rhythm_legend_color_3);
        LEGEND_COLOR_ARRAY[3] = getResources().getColor(R.color.color_statistic_chart_bar_rhythm_legend_color_4);
    }

    @Override
    protected boolean isShowMaxMinAverageView() {
        return false;
    }

    @Override
    protected boolean isDataAnimated() {
        return false;
    }

    @Override
    protected int getDefaultYStartValue() {
        return 0;
    }

    @Override
    protected int getYAxisStepWidth() {
        return 1;
    }

    @Override
    protected int getGraphLayoutId() {
        return R.id.statisticsChart;
    }

    @Override
    protected int getYAxisUnitResourceId() {
        return R.string.statistic_text_time;
    }

    /**
     * A null result makes loadChartData return BarData with no data set at all.
     */
    protected abstract ChartStatisticEntries.StackedChartStatisticEntries loadStackedChartData(long from, long until);

    @Override
    protected StatisticData getFormattedStatisticOverviewData(final float min, final float avg, final float max) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With legend animations off, the compare section and week legend are hidden, and the
        // month legend is shown instead.
        if (!isLegendAnimationsEnabled()) {
            getView().findViewById(R.id.statisticsLegendWeekLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.statisticsBarChartDataSelectionCompareWithLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.statisticsLegendMonthLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateLegend() {
        if (!isLegendAnimationsEnabled()) {
            // Without animations the month legend is filled from getLegendData. Otherwise the
            // parent's legend handling applies.
            updateMonthLegend(getLegendData());
        }
        else {
            super.updateLegend();
        }
    }

    @Override
    protected int[] getMonthLegendDrawables() {
        return MONTH_LEGEND_DRAWABLE_IDS;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter getXAxisBarEntryFormatter() {
        return new AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter() {

            @Override
            protected String formattedValue(final float input) {
                // The input is passed as milliseconds, with no scaling factor.
                return DateTimeUtils.getStatisticTimeText(getActivity(), (long) input, true);
            }
        };
    }

    @Override
    protected ValueFormatter getYAxisBarEntryFormatter(float value) {
        // The value argument is not used. The 24-hour setting is read each time a formatter is
        // requested.
        return new YAxisFormatter(DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    protected BarData loadChartData(final long from, final long until, final ELoadDataType loadDataType) {
        final ChartStatisticEntries.StackedChartStatisticEntries statisticEntries = loadStackedChartData(from, until);

        final BarData barData = new BarData();

        if (statisticEntries != null) {

            final int colorID;
            // Uses entries 0, 2 and 4 of getBarColors, so that array needs at least five entries.
            // Any unlisted type gets the CURRENT color.
            switch (loadDataType) {
                case PREVIOUS:
                    colorID = getResources().getColor(getBarColors()[0]);
                    break;
                case CURRENT:
                    colorID = getResources().getColor(getBarColors()[2]);
                    break;
                case NEXT:
                    colorID = getResources().getColor(getBarColors()[4]);
                    break;
                default:
                    colorID = getResources().getColor(getBarColors()[2]);
                    break;
            }
            barData.addDataSet(createNewBarDataSet(statisticEntries, colorID));
        }
        return barData;
    }

    @Override
    protected void setCurrentDataSetColors(final IBarDataSet dataSet, final int color) {
        // not implemented
    }

    @Override
    protected void setNextDataSetColors(final IBarDataSet dataSet, final int color) {
        // not implemented
    }

    @Override
    protected void setPreviousDataSetColors(final IBarDataSet dataSet, final int color) {
        // not implemented
    }

    /**
     * Builds one stacked entry per day with a known x index. For merged intervals 8–10 and 13–14
     * the stack is [8, 2, 3, 1, 10] with colors [white, color, white, color, white], summing to
     * 24. Colors are appended bar after bar in the same order as the segments.
     */
    protected BarDataSet createNewBarDataSet(final ChartStatisticEntries.StackedChartStatisticEntries statisticEntries, final int color) {
        final int white = getResources().getColor(R.color.color_statistic_chart_bar_rhythm_white);
        final List<BarEntry> yEntries = new ArrayList<>();
        final List<Integer> barColors = new ArrayList<>();

        for (final StackedStatisticEntry entry : statisticEntries.getEntries()) {

            List<Float[]> intervals;
            List<Float> yValues;
            final int xIndex = getXValueIndex(entry.getDate());

            // Days without a label keep this list empty, so no colors are added for them, which
            // keeps the colors aligned with the segments.
            final List<Integer> singleBarColors = new ArrayList<>();

            if (xIndex >= 0) {
                intervals = reCalculateIntervals(entry.getValue());

                yValues = new ArrayList<>();

                float lastY = 0;
                for (int i = 0; i < intervals.size(); i++) {

                    // A leading white gap is added only when the first interval starts after hour
                    // 0. Every later interval is preceded by the white gap after the previous one.
                    if (i > 0 || (i == 0 && intervals.get(i)[0] != 0)) {
                        singleBarColors.add(white);
                    }
                    singleBarColors.add(color);

                    Float[] interval = intervals.get(i);

                    // A zero-height gap is skipped so that a bar starting at hour 0 has no empty
                    // white segment.
                    if ((interval[0] - lastY) != 0) {
                        yValues.add(interval[0] - lastY);
                    }
                    yValues.add(interval[1] - interval[0]);
                    lastY = interval[1];
                }
                // A white filler up to 24 is added unless the last interval ends at 24 or later.
                // With no intervals the whole bar is one white 24-unit segment.
                if (lastY < 24) {
                    if (lastY > 0) {
                        yValues.add(24 - lastY);
                        singleBarColors.add(white);
                    }
                    else {
                        yValues.add(24f);
                        singleBarColors.add(white);
                    }
                }
                final float[] yv = new float[yValues.size()];
                for (int i = 0; i < yValues.size(); i++) {
                    yv[i] = yValues.get(i);
                }
                yEntries.add(new BarEntry(xIndex, yv));
            }
            barColors.addAll(singleBarColors);
        }
        // generate the barDataSet
        BarDataSet barDataSet = new BarDataSet(yEntries, "");
        barDataSet.setValueFormatter(new RhythmStatisticValueFormatter());
        // If no bar was built, a single white color is set so the color list is not empty.
        if (barColors.isEmpty()) {
            barColors.add(white);
        }
        barDataSet.setColors(barColors);

        return barDataSet;
    }

    /**
     * Merges intervals that overlap or touch, comparing each one only with the last kept interval,
     * so the input must be ordered by start. For example 1–3, 2–5, 5–6 and 8–9 become 1–6 and 8–9.
     * The merged end is written into the kept array, which is the same object as in the entry's
     * list.
     */
    private List<Float[]> reCalculateIntervals(List<Float[]> intervals) {
        final List<Float[]> result = new ArrayList<>();

        for (final Float[] value : intervals) {
            if (result.isEmpty()) {
                result.add(value);
            }
            else if (result.get(result.size() -1)[1].compareTo(value[0]) >= 0) {
                result.get(result.size() -1)[1] = Math.max(result.get(result.size() -1)[1], value[1]);
            }
            else {
                result.add(value);
            }
        }
        return result;
    }

    private class RhythmStatisticValueFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {

            // An empty string hides the value text on every stack segment.
            return "";
        }
    }

    public static class YAxisFormatter extends ValueFormatter {

        private boolean is24HourFormat;

        public YAxisFormatter(boolean is24HourFormat) {
            this.is24HourFormat = is24HourFormat;
        }

        @Override
        public String getFormattedValue(float value) {
            String valueText;
            if (!is24HourFormat) {
                // A 12-hour clock: 0 and 24 are 12 AM, 12 is 12 PM, 25 is 1 AM.
                int hour = (int) value % 24;
                valueText = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM");
            }
            else {
                // In 24-hour mode values are only truncated, not wrapped, so 24 prints as "24".
                valueText = String.valueOf((int)value);
            }
            return valueText;
        }
    }
}

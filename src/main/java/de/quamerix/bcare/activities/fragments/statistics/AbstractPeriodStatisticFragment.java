/*
 * Shows duration statistics as bars scaled to a readable unit. The three-argument loadChartData
 * gets single entries from the two-argument hook and divides each value by lastTimeFactor before
 * placing it at its label's x index. lastTimeFactor changes only on CURRENT loads, through
 * getTimeFactorForMaxValue. The overview texts, axis value labels and y-axis unit string all
 * multiply by or test this same factor. For each stored duration, divide when drawing and multiply
 * back when printing.
 */
package de.quamerix.bcare.activities.fragments.statistics;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.AbstractStatisticEntry;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPeriodStatisticFragment extends AbstractBaseStatisticBarChartFragment {

    /**
     * Milliseconds per displayed unit. It starts at one minute, so minutes are used until a
     * current-period load sets another factor.
     */
    private int lastTimeFactor = 60000;

    /**
     * This default returns null, which yields a chart with one empty data set. Subclasses override
     * it to supply entries.
     */
    protected ChartStatisticEntries.SingleChartStatisticEntries loadChartData(final long from, final long until) {

        return null;
    }

    @Override
    protected BarData loadChartData(final long from, final long until, final ELoadDataType loadDataType) {
        final ChartStatisticEntries.SingleChartStatisticEntries statisticEntries = loadChartData(from, until);

        final BarData barData = new BarData();

        final List<BarEntry> yEntries = new ArrayList<>();

        if (statisticEntries != null) {
            // The factor follows the current period's data, which is loaded first, so a compared
            // week is shown in its unit too. It is kept for the overview text, axis labels and the
            // unit string.
            if (loadDataType == ELoadDataType.CURRENT) {
                lastTimeFactor = getTimeFactorForMaxValue(statisticEntries);
            }
            for (final AbstractStatisticEntry entry : statisticEntries.getEntries()) {
                // Entries whose date has no matching label (index -1) are left out of the chart.
                final int xIndex = getXValueIndex(entry.getDate());
                if (xIndex >= 0) {
                    // The float cast keeps fractions: 5400000 ms with a factor of 3600000 becomes
                    // a bar of 1.5. With the minute factor it becomes 90.
                    yEntries.add(new BarEntry(xIndex, (float) entry.getValue() / lastTimeFactor));
                }
            }
        }
        // The set is added even when empty, so the result always holds exactly one data set.
        barData.addDataSet(new BarDataSet(yEntries, ""));

        return barData;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.StatisticData getFormattedStatisticOverviewData(final float min, final float avg, final float max) {
        final AbstractBaseStatisticBarChartFragment.StatisticData data = new AbstractBaseStatisticBarChartFragment.StatisticData();

        if (min > 0) {
            data.setMin(DateTimeUtils.getStatisticTimeText(getActivity(), (long)(min * lastTimeFactor), true));
        }
        else {
            data.setMin("");
        }
        if (avg > 0) {
            data.setAvg(DateTimeUtils.getStatisticTimeText(getActivity(), (long)(avg * lastTimeFactor), true));
        }
        else {
            data.setAvg("");
        }
        if (max > 0) {
            data.setMax(DateTimeUtils.getStatisticTimeText(getActivity(), (long)(max * lastTimeFactor), true));
        }
        else {
            data.setMax("");
        }
        return data;
    }

    @Override
    protected int getDefaultYStartValue() {
        return 0;
    }

    @Override
    protected int getGraphLayoutId() {
        return R.id.statisticsChart;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter getXAxisBarEntryFormatter() {
        return new AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter() {

            @Override
            protected String formattedValue(float input) {
                // lastTimeFactor is read when a label is drawn, not when the formatter is built,
                // so labels follow the latest factor.
                return DateTimeUtils.getStatisticTimeText(getActivity(),(long)(input * lastTimeFactor), true);
            }
        };
    }

    @Override
    protected int getYAxisUnitResourceId() {
        // Hours are the answer for any factor other than the exact day or minute values, for
        // example 3600000.
        int resourceId = R.string.statistic_text_time_in_hours;
        // time factor is one day in milliseconds
        if (lastTimeFactor == 86400000) {
            resourceId = R.string.statistic_text_time_in_days;
        }
        // time factor is one minute in milliseconds
        else if (lastTimeFactor == 60000) {
            resourceId = R.string.statistic_text_time_in_min;
        }
        return resourceId;
    }
}

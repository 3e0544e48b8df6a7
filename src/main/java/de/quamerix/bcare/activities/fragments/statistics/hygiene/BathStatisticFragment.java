/*
 * Draws bath durations per period slot as bars for the selected child. loadChartData fetches BATH
 * hygiene statistics, maps each entry to a slot index and divides its value by lastTimeFactor.
 * lastTimeFactor is shared by the bar values, the overview texts, the bar labels and the axis
 * unit, so all four show the same unit.
 */
package de.quamerix.bcare.activities.fragments.statistics.hygiene;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractPeriodStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.model.statistics.SingleStatisticEntry;
import de.quamerix.bcare.services.statistics.ServiceTaskStatistics;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class BathStatisticFragment extends AbstractPeriodStatisticFragment {

    /**
     * The divisor for stored values: 60000 gives minutes and 86400000 gives days, and any other
     * value is labelled as hours. It stays at the minutes value until a CURRENT load replaces it.
     */
    private int lastTimeFactor = 60000;

    @Override
    protected AbstractBaseStatisticBarChartFragment.StatisticData getFormattedStatisticOverviewData(
                        float min, float avg, float max) {
        AbstractBaseStatisticBarChartFragment.StatisticData data = new AbstractBaseStatisticBarChartFragment.StatisticData();

        // Overview values are in the unit of lastTimeFactor and converted to milliseconds. For
        // example, 1.5 in minutes becomes 90000 ms. Zero or negative values show empty text.
        if(min > 0) {
            data.setMin(DateTimeUtils.getStatisticTimeText(getActivity(), (long)(min * lastTimeFactor), true));
        } else {
            data.setMin("");
        }

        if(avg > 0) {
            data.setAvg(DateTimeUtils.getStatisticTimeText(getActivity(), (long)(avg * lastTimeFactor), true));
        } else {
            data.setAvg("");
        }

        if(max > 0) {
            data.setMax(DateTimeUtils.getStatisticTimeText(getActivity(), (long)(max * lastTimeFactor), true));
        } else {
            data.setMax("");
        }
        return data;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.LegendData getLegendData() {
        AbstractBaseStatisticBarChartFragment.LegendData data = new AbstractBaseStatisticBarChartFragment.LegendData();
        // Only the week view fills the first and third legend titles. The second title is set in
        // every view.
        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            data.setFirstTitle_1(getString(R.string.text_hygiene_bath));
            data.setThirdTitle_1(getString(R.string.text_hygiene_bath));
        }
        data.setSecondTitle_1(getString(R.string.text_hygiene_bath));
        return data;
    }

    @Override
    protected BarData loadChartData(long start, long end, AbstractBaseStatisticBarChartFragment.ELoadDataType type) {
        ServiceTaskStatistics service = getServiceTaskStatistics();
        ChartStatisticEntries.SingleChartStatisticEntries statisticEntries =  service
                .getHygieneAmountStatistics(getSelectedChild(), start, end, EHygieneType.BATH);
        BarData data = new BarData();
        List<BarEntry> entries = new ArrayList<BarEntry>();

        if(statisticEntries != null) {
            // The factor is updated before the entries are built so that getYAxisUnitResourceId
            // matches the bars. Only the current period, which is loaded first, sets it, so a
            // compared week is shown in its unit.
            if (type == AbstractBaseStatisticBarChartFragment.ELoadDataType.CURRENT) {
                lastTimeFactor = getTimeFactorForMaxValue(statisticEntries);
            }
            for (SingleStatisticEntry entry : statisticEntries.getEntries()) {
                // Entries whose date maps to a negative index have no slot on the chart and are
                // dropped.
                int index = getXValueIndex(entry.getDate());
                if(index >= 0) {
                    // For example, 5400000 with a factor of 60000 gives a bar height of 90.
                    entries.add(new BarEntry(index, entry.getValue().floatValue() / lastTimeFactor));
                }
            }
        }
        // The one data set is added even when it has no entries, so a BarData with one data set is
        // returned in every case.
        BarDataSet set = new BarDataSet(entries, "");
        data.addDataSet(set);

        return data;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter getXAxisBarEntryFormatter() {

        return new AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter() {

            @Override
            protected String formattedValue(float value) {
                // Bar values are converted to milliseconds the same way as the overview.
                return (DateTimeUtils.getStatisticTimeText(getActivity(), (long)(value * lastTimeFactor), true));
            }
        };
    }

    @Override
    protected int getGraphLayoutId() {

        return (R.id.statisticsChart);
    }

    /**
     * Reads lastTimeFactor, so the unit follows the most recent CURRENT load.
     */
    @Override
    protected int getYAxisUnitResourceId() {
        int resource = R.string.statistic_text_time_in_hours;
        if (lastTimeFactor == 86400000) {
            resource = R.string.statistic_text_time_in_days;
        } else if (lastTimeFactor == 60000) {
            resource = R.string.statistic_text_time_in_min;
        }
        return resource;
    }

    @Override
    protected int getDefaultYStartValue() {

        return (0);
    }

    @Override
    public int getToolbarTitleResourceId() {

        return (R.string.text_task_hygiene);
    }
}

/*
 * Builds the breast-feeding bar chart from left and right breast durations for the selected child,
 * one data set per side. Durations are divided by a shared time factor so that bars read in
 * minutes, hours or days. The same factor sets the y-axis unit and is multiplied back in by the
 * bar labels and overview texts. The factor is field state kept between loads, so the text methods
 * depend on the last current-period load that had data.
 */
package de.quamerix.bcare.activities.fragments.statistics.eat;

import android.util.SparseArray;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.AbstractStatisticEntry;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.services.statistics.ServiceTaskStatistics;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BreastFeedingStatisticFragment extends AbstractBaseStatisticBarChartFragment {

    /**
     * Time factor in milliseconds; it starts at 60000, one minute, and is replaced only during a
     * current-period load.
     */
    private int lastTimeFactor = 60000;

    @Override
    protected BarData loadChartData(long start, long end, ELoadDataType loadType) {

        ServiceTaskStatistics statisticService = this.getServiceTaskStatistics();

        // Both sides are requested at once; a side missing from the map is treated as having no
        // data.
        Map<EEatType, ChartStatisticEntries.SingleChartStatisticEntries> eatEntries = statisticService.getEatStatistics(this.getSelectedChild(), start, end, new EEatType[]{EEatType.RIGHT_BREAST, EEatType.LEFT_BREAST});
        BarData barDate = new BarData();
        ChartStatisticEntries.SingleChartStatisticEntries leftBreast = eatEntries.get(EEatType.LEFT_BREAST);
        ChartStatisticEntries.SingleChartStatisticEntries rightBreast = eatEntries.get(EEatType.RIGHT_BREAST);

        // left breast:
        SparseArray<BarEntry> leftEntries = new SparseArray<>();

        // The left side sets the factor outright and the right side can only raise it, so both
        // data sets use the larger of the two. Only the current period, which is loaded first,
        // sets it, so a compared week is shown in its unit. If neither side is present, the factor
        // from the previous load stays.
        if (leftBreast != null && loadType == ELoadDataType.CURRENT) {

            this.lastTimeFactor = this.getTimeFactorForMaxValue(leftBreast);
        }

        if (rightBreast != null && loadType == ELoadDataType.CURRENT) {

            int rightTimeFactor = this.getTimeFactorForMaxValue(rightBreast);

            if (rightTimeFactor > this.lastTimeFactor) {

                this.lastTimeFactor = rightTimeFactor;
            }
        }

        if (leftBreast != null) {

            // get the x-index for the given start value:
            for (AbstractStatisticEntry<?> leftEntry : leftBreast.getEntries()) {

                // Dates that map to a negative index are skipped.
                int index = this.getXValueIndex(leftEntry.getDate());

                if (index >= 0) {

                    // Each value must be a Float duration in milliseconds; with a factor of
                    // 3,600,000, a value of 5,400,000 becomes a bar of 1.5.
                    leftEntries.put(index, new BarEntry(index, ((Float) leftEntry.getValue()).floatValue() / this.lastTimeFactor));
                }
            }
        }

        // right breast:
        SparseArray<BarEntry> rightEntries = new SparseArray<>();

        if (rightBreast != null) {

            // get the x-index for the given start value:
            for (AbstractStatisticEntry<?> rightEntry : rightBreast.getEntries()) {

                int index = this.getXValueIndex(rightEntry.getDate());

                if (index >= 0) {

                    rightEntries.put(index, new BarEntry(index, ((Float) rightEntry.getValue()).floatValue() / this.lastTimeFactor));
                }
            }
        }

        List<BarEntry> leftEntriesList = new ArrayList<>();
        List<BarEntry> rightEntriesList = new ArrayList<>();

        int index;
        // SparseArray keeps its keys in ascending order, so both lists follow x order; the right
        // list is filled at the left side's indices, pairing the two sides position by position.
        for (int i = 0; i < leftEntries.size(); i++) {

            index = leftEntries.keyAt(i);
            leftEntriesList.add(leftEntries.get(index));
            rightEntriesList.add(rightEntries.get(index));
        }

        // Data set labels come from each eat type's string resource.
        BarDataSet leftEntriesDataSet = new BarDataSet(leftEntriesList, this.getString(EEatType.LEFT_BREAST.getResourceId()));
        barDate.addDataSet(leftEntriesDataSet);

        BarDataSet rightEntriesDataSet = new BarDataSet(rightEntriesList, this.getString(EEatType.RIGHT_BREAST.getResourceId()));
        barDate.addDataSet(rightEntriesDataSet);

        return barDate;
    }

    @Override
    protected int getGraphLayoutId() {
        return R.id.statisticsChart;
    }

    @Override
    protected int getYAxisUnitResourceId() {

        int value = R.string.statistic_text_time_in_hours;

        // The unit follows the exact factor: 86,400,000 gives days, 60000 gives minutes, and any
        // other value, such as 3,600,000, gives hours.
        if (this.lastTimeFactor == 24 * 60 * 60000) {

            value = R.string.statistic_text_time_in_days;
        } else if (this.lastTimeFactor == 60000) {

            value = R.string.statistic_text_time_in_min;
        }

        return value;
    }

    @Override
    protected int getDefaultYStartValue() {
        return 0;
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.statistic_text_eat;
    }

    @Override
    protected BaseBarEntryFormatter getXAxisBarEntryFormatter() {

        // The formatter reads lastTimeFactor each time a label is formatted, not when it is
        // created, so a later factor change alters the scale of its labels.
        return new BaseBarEntryFormatter() {
            @Override
            protected String formattedValue(float value) {
                // The label scales the bar value back by the factor, so 2.5 minutes is 150000 ms.
                return DateTimeUtils.getStatisticTimeText(BreastFeedingStatisticFragment.this.getActivity(), (long)(value * BreastFeedingStatisticFragment.this.lastTimeFactor), true);
            }
        };
    }

    @Override
    protected StatisticData getFormattedStatisticOverviewData(float min, float average, float max) {

        StatisticData statisticData = new StatisticData();

        // Overview values are scaled back by the factor, and zero or less gives an empty string.
        if (min > 0) {

            // A minimum bar value of 0.75 with the hour factor of 3,600,000 becomes 2,700,000 ms
            // before formatting.
            statisticData.setMin(DateTimeUtils.getStatisticTimeText(this.getActivity(), (long)(min * this.lastTimeFactor), true));
        } else {

            statisticData.setMin("");
        }

        if (average > 0) {

            statisticData.setAvg(DateTimeUtils.getStatisticTimeText(this.getActivity(), (long)(average * this.lastTimeFactor), true));
        } else {

            statisticData.setAvg("");
        }

        if (max > 0) {

            statisticData.setMax(DateTimeUtils.getStatisticTimeText(this.getActivity(), (long)(max * this.lastTimeFactor), true));
        } else {

            statisticData.setMax("");
        }

        return statisticData;
    }

    @Override
    protected LegendData getLegendData() {

        LegendData legend = new LegendData();

        legend.setSecondTitle_1(this.getString(R.string.statistic_text_left));
        legend.setSecondTitle_2(this.getString(R.string.statistic_text_right));

        // The week view also gives the first and third legend pairs left and right titles.
        if (this.getSelectedTimeUnit() == ETimeUnit.WEEK) {

            legend.setFirstTitle_1(this.getString(R.string.statistic_text_left));
            legend.setFirstTitle_2(this.getString(R.string.statistic_text_right));

            legend.setThirdTitle_1(this.getString(R.string.statistic_text_left));
            legend.setThirdTitle_2(this.getString(R.string.statistic_text_right));
        }

        return legend;
    }
}

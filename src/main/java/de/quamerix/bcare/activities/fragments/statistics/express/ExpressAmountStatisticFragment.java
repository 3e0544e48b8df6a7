/*
 * Charts expressed breast-milk volumes for the selected child as two bar series, left and right
 * breast, over the chosen date range in the activity's volume unit. The unit text is stored in
 * onActivityCreated and shared by the min/avg/max overview labels and the bar value formatter.
 * loadChartData fetches entries per breast from the task statistics service, places each on its x
 * position, pairs the two sides position by position and adds the left data set before the right
 * one. The legend names both sides in its second row and, for weekly views, in the first and third
 * rows as well.
 */
package de.quamerix.bcare.activities.fragments.statistics.express;

import android.os.Bundle;
import android.util.SparseArray;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractPeriodStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.SingleStatisticEntry;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ExpressAmountStatisticFragment extends AbstractPeriodStatisticFragment
{
    /**
     * Volume unit suffix; null until onActivityCreated assigns it.
     */
    private String postFix = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Assigned before super runs so any formatting the superclass does during setup already
        // sees the unit.
        this.postFix = GuiViewUtils.getVolumeUnitForMl(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected StatisticData getFormattedStatisticOverviewData(float min, float avg, float max)
    {
        StatisticData statisticData = new StatisticData();

        // Truncates toward zero, e.g. 250.8 becomes "250 " plus the unit; zero or below gives an
        // empty label.
        if (min > 0)
        {
            statisticData.setMin(((int) min) + " " + this.postFix);
        }
        else
        {
            statisticData.setMin("");
        }

        if (avg > 0)
        {
            statisticData.setAvg(((int) avg) + " " + this.postFix);
        }
        else
        {
            statisticData.setAvg("");
        }

        if (max > 0)
        {
            statisticData.setMax(((int) max) + " " + this.postFix);
        }
        else
        {
            statisticData.setMax("");
        }

        return statisticData;
    }

    @Override
    protected LegendData getLegendData()
    {
        LegendData legendData = new LegendData();

        if (getSelectedTimeUnit() == ETimeUnit.WEEK)
        {
            legendData.setFirstTitle_1(getString(R.string.statistic_text_left));
            legendData.setFirstTitle_2(getString(R.string.statistic_text_right));
            legendData.setThirdTitle_1(getString(R.string.statistic_text_left));
            legendData.setThirdTitle_2(getString(R.string.statistic_text_right));
        }

        legendData.setSecondTitle_1(getString(R.string.statistic_text_left));
        legendData.setSecondTitle_2(getString(R.string.statistic_text_right));

        return legendData;
    }

    @Override
    protected BaseBarEntryFormatter getXAxisBarEntryFormatter()
    {
        return new BaseBarEntryFormatter()
        {
            @Override
            protected String formattedValue(float value)
            {
                // Uses the unit stored by onActivityCreated at the time each value is formatted.
                return ((int) value) + " " + postFix;
            }
        };
    }

    @Override
    protected BarData loadChartData(long dateRangeFrom, long dateRangeTo, ELoadDataType loadDataType)
    {
        Map<EEatType, Collection<SingleStatisticEntry>> values =
                getServiceTaskStatistics()
                        .getExpressBreastMilkStatistics(getSelectedChild(),
                                                        dateRangeFrom,
                                                        dateRangeTo);
        BarData barData = new BarData();

        Collection<SingleStatisticEntry> leftBreastEntries = values.get(EEatType.LEFT_BREAST);
        // Keyed by x position; a later entry with the same position replaces an earlier one.
        SparseArray<BarEntry> entriesLeft = new SparseArray<>();

        if (leftBreastEntries != null)
        {
            for (SingleStatisticEntry chartStatisticEntry : leftBreastEntries)
            {
                int index = getXValueIndex(chartStatisticEntry.getDate());

                // Entries whose date has no x position (negative index) are left out.
                if (index >= 0)
                {
                    entriesLeft.put(index, new BarEntry(index, chartStatisticEntry.getValue().floatValue()));
                }
            }
        }

        Collection<SingleStatisticEntry> rightBreastEntries = values.get(EEatType.RIGHT_BREAST);
        SparseArray<BarEntry> entriesRight = new SparseArray<>();

        if (rightBreastEntries != null)
        {
            for (SingleStatisticEntry chartStatisticEntry : rightBreastEntries)
            {
                int index = getXValueIndex(chartStatisticEntry.getDate());

                if (index >= 0)
                {
                    entriesRight.put(index, new BarEntry(index, chartStatisticEntry.getValue().floatValue()));
                }
            }
        }

        List<BarEntry> barEntriesLeft = new ArrayList<>();
        List<BarEntry> barEntriesRight = new ArrayList<>();

        // Walks only positions that have a left entry, in ascending order, taking the right entry
        // at the same position so both lists line up; e.g. left at 0 and 2 with right at 0, 2 and
        // 5 gives [L0, L2] and [R0, R2], and the value at 5 is not charted.
        for (int i = 0; i < entriesLeft.size(); i++)
        {
            int position = entriesLeft.keyAt(i);
            barEntriesLeft.add(entriesLeft.get(position));
            barEntriesRight.add(entriesRight.get(position));
        }

        // Labels come from each breast type's string resource; left is added first, then right.
        barData.addDataSet(new BarDataSet(barEntriesLeft, getString(EEatType.LEFT_BREAST.getResourceId())));
        barData.addDataSet(new BarDataSet(barEntriesRight, getString(EEatType.RIGHT_BREAST.getResourceId())));

        return barData;
    }

    @Override
    protected int getYAxisUnitResourceId()
    {
        return GuiViewUtils.getVolumeUnitResourceIdForMl(getActivity());
    }

    @Override
    public int getToolbarTitleResourceId()
    {
        return R.string.text_task_express_breast_milk;
    }
}

/*
 * Charts complementary-food amounts for the selected child as one bar series over the chosen date
 * range, in the activity's weight unit. The unit text is read once in onActivityCreated and then
 * shared by the min/avg/max overview labels and the bar value formatter. loadChartData asks the
 * task statistics service for complementary-food entries only, puts each on the x position from
 * getXValueIndex and wraps them in a single unlabeled data set. The legend names that series in
 * its second row and, for weekly views, in the first and third rows too.
 */
package de.quamerix.bcare.activities.fragments.statistics.eat;

import android.os.Bundle;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.AbstractStatisticEntry;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComplementaryFoodStatisticFragment extends AbstractBaseStatisticBarChartFragment
{
    /**
     * Unit suffix appended to every formatted amount; stays null until onActivityCreated runs.
     */
    private String postFix = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Set before calling super so that anything the superclass formats during its own setup
        // already gets the unit instead of the text "null".
        this.postFix = GuiViewUtils.getWeightUnitForG(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected StatisticData getFormattedStatisticOverviewData(float min, float avg, float max)
    {
        StatisticData statisticData = new StatisticData();

        // Each value is truncated, not rounded, to a whole number; e.g. 123.9 becomes "123 " plus
        // the unit. Zero or negative values leave the label empty rather than showing 0.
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

        legendData.setSecondTitle_1(getString(R.string.statistic_text_eat_complementary));

        // Only weekly views fill the first and third legend rows.
        if (getSelectedTimeUnit() == ETimeUnit.WEEK)
        {
            legendData.setFirstTitle_1(getString(R.string.statistic_text_eat_complementary));
            legendData.setThirdTitle_1(getString(R.string.statistic_text_eat_complementary));
        }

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
                // Reads the field at format time, so it uses whatever unit onActivityCreated
                // stored.
                return ((int) value) + " " + postFix;
            }
        };
    }

    @Override
    protected BarData loadChartData(long dateRangeFrom, long dateRangeTo, ELoadDataType loadDataType)
    {
        Map<EEatType, ChartStatisticEntries.SingleChartStatisticEntries> values =
                getServiceTaskStatistics().getEatStatistics(getSelectedChild(),
                                                            dateRangeFrom,
                                                            dateRangeTo,
                                                            EEatType.COMPLEMENTARY_FOOD);

        BarData barData = new BarData();

        List<BarEntry> entries = new ArrayList<>();

        // With no complementary-food key the list stays empty, which still becomes one empty data
        // set below.
        if (values.get(EEatType.COMPLEMENTARY_FOOD) != null)
        {
            for (AbstractStatisticEntry entry : values.get(EEatType.COMPLEMENTARY_FOOD).getEntries())
            {
                int index = getXValueIndex(entry.getDate());

                // A negative index from getXValueIndex means the entry's date has no slot on the x
                // axis, so the entry is dropped.
                if (index >= 0)
                {
                    // The value is expected to be a Float; any other type throws
                    // ClassCastException here.
                    entries.add(new BarEntry(index, ((Float) entry.getValue()).floatValue()));
                }
            }
        }

        BarDataSet barDataSet =  new BarDataSet(entries, "");

        barData.addDataSet(barDataSet);

        return barData;
    }

    @Override
    protected int getYAxisUnitResourceId()
    {
        return GuiViewUtils.getWeightUnitResourceIdForG(getActivity());
    }

    @Override
    protected int getDefaultYStartValue()
    {
        return 0;
    }

    @Override
    public int getToolbarTitleResourceId()
    {
        return R.string.statistic_text_eat;
    }

    @Override
    protected int getGraphLayoutId()
    {
        return R.id.statisticsChart;
    }
}

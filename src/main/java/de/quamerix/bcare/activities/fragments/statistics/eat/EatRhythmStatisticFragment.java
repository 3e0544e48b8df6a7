/*
 * Draws the feeding rhythm of the selected child as bar data sets, one per feeding kind, over the
 * chosen date range. loadChartData fetches stacked entries per eat type from the task statistics
 * service and turns each into a data set through the superclass helper, giving each kind a fixed
 * slot and legend color. The legend's second row names left and right breast and its third row
 * bottle and complementary food, matching slots 0 to 3.
 */
package de.quamerix.bcare.activities.fragments.statistics.eat;

import android.util.SparseArray;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

import java.util.Map;

public class EatRhythmStatisticFragment extends AbstractRhythmStatisticFragment
{
    @Override
    protected LegendData getLegendData()
    {
        LegendData legendData = new LegendData();

        legendData.setSecondTitle_1(getString(R.string.text_eat_type_left_breast));
        legendData.setSecondTitle_2(getString(R.string.text_eat_type_right_breast));

        legendData.setThirdTitle_1(getString(R.string.text_eat_type_bottle));
        legendData.setThirdTitle_2(getString(R.string.text_eat_type_complementary_food));

        return legendData;
    }

    @Override
    protected boolean isLegendAnimationsEnabled()
    {
        return false;
    }

    @Override
    protected ChartStatisticEntries.StackedChartStatisticEntries loadStackedChartData(long dateRangeFrom, long dateRangeTo)
    {
        // Throws on every call; this fragment builds its chart through loadChartData instead.
        throw new UnsupportedOperationException("Call is not allowed!");
    }

    @Override
    public int getToolbarTitleResourceId()
    {
        return R.string.text_task_eat;
    }

    @Override
    protected BarData loadChartData(long dateRangeFrom, long dateRangeTo, ELoadDataType loadDataType)
    {
        Map<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> dataSets =
                getServiceTaskStatistics().getEatRhythmStatistics(getSelectedChild(), dateRangeFrom, dateRangeTo);

        BarData barData = new BarData();

        if (dataSets == null)
        {
            // A null result from the service yields an empty chart instead of an exception.
            return barData;
        }

        // Keyed by slot so data sets come out in a fixed order, whatever order the map iterates
        // in.
        SparseArray<IBarDataSet> barDataSets = new SparseArray<>();

        for (Map.Entry<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> dataSet : dataSets.entrySet())
        {
            switch (dataSet.getKey())
            {
                case LEFT_BREAST:
                {
                    barDataSets.append(0, createNewBarDataSet(dataSet.getValue(), LEGEND_COLOR_ARRAY[0]));
                    break;
                }
                case RIGHT_BREAST:
                {
                    barDataSets.append(1, createNewBarDataSet(dataSet.getValue(), LEGEND_COLOR_ARRAY[1]));
                    break;
                }
                case BOTTLE:
                {
                    barDataSets.append(2, createNewBarDataSet(dataSet.getValue(), LEGEND_COLOR_ARRAY[2]));
                    break;
                }
                // Any other eat type, such as complementary food, goes to slot 3; since append on
                // an existing key replaces its value, only the last such type iterated stays.
                default:
                {
                    barDataSets.append(3, createNewBarDataSet(dataSet.getValue(), LEGEND_COLOR_ARRAY[3]));
                    break;
                }
            }
        }

        // Walks slot keys upward from 0 and adds each one present, so data sets enter the chart in
        // slot order.
        for (int i = 0; i < barDataSets.size(); i++)
        {
            int index = barDataSets.indexOfKey(i);

            if (index > -1)
            {
                barData.addDataSet(barDataSets.valueAt(index));
            }
        }

        return barData;
    }
}

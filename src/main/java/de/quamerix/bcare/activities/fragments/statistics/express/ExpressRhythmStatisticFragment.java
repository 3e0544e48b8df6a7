/*
 * Draws the pumping rhythm of the selected child as up to two bar data sets, left and right
 * breast, over the chosen date range. loadChartData gets stacked entries per eat type from the
 * task statistics service and turns each side into a data set through the superclass helper with a
 * fixed slot and color, and the legend names both sides in its second row.
 */
package de.quamerix.bcare.activities.fragments.statistics.express;

import android.util.SparseArray;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

import java.util.Map;

public class ExpressRhythmStatisticFragment extends AbstractRhythmStatisticFragment
{
    @Override
    protected LegendData getLegendData()
    {
        LegendData legendData = new LegendData();

        legendData.setSecondTitle_1(getString(R.string.text_eat_type_left_breast));
        legendData.setSecondTitle_2(getString(R.string.text_eat_type_right_breast));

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
        // Throws on every call; the chart is built by loadChartData instead.
        throw new UnsupportedOperationException("Call is not allowed!");
    }

    @Override
    public int getToolbarTitleResourceId()
    {
        return R.string.text_task_express_breast_milk;
    }

    @Override
    protected BarData loadChartData(long dateRangeFrom, long dateRangeTo, ELoadDataType loadDataType)
    {
        Map<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> dataSets =
                getServiceTaskStatistics()
                        .getExpressBreastMilkRhythmStatistics(getSelectedChild(), dateRangeFrom, dateRangeTo);
        BarData barData = new BarData();

        // A null map from the service gives an empty chart.
        if (dataSets == null)
        {
            return barData;
        }

        SparseArray<IBarDataSet> barDataSets = new SparseArray<>();

        for (Map.Entry<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> dataSet : dataSets.entrySet())
        {
            // Only left and right breast are charted, at slots 0 and 1 with the first two legend
            // colors; other eat types are ignored.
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
            }
        }

        // Adds present slots from key 0 upward so that, when both sides are present, left precedes
        // right in the chart.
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

/*
 * Builds the hygiene rhythm bar chart for the selected child and time range. loadChartData asks
 * the task statistics service for one stacked entry set per hygiene type. It puts each set into a
 * fixed slot (wee-wee, poo-poo, bath) with the legend colour of that slot. It then adds the sets
 * to the chart data in slot order, so the order of the sets does not depend on how the map
 * iterates. The legend titles name the same three groups, legend animations are off, and stacked
 * loading is not supported.
 */
package de.quamerix.bcare.activities.fragments.statistics.hygiene;

import android.util.SparseArray;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.EHygieneStatisticType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

import java.util.Map;

public class HygieneRhythmStatisticFragment extends AbstractRhythmStatisticFragment
{

    @Override
    protected ChartStatisticEntries.StackedChartStatisticEntries loadStackedChartData(long startTime, long endTime)
    {
        // The chart is filled only through loadChartData, so this entry point always throws.
        throw new UnsupportedOperationException("Call is not allowed!");
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.LegendData getLegendData()
    {
        // The titles follow the slot order used in loadChartData: two diaper titles in the second
        // group, bath in the third.
        AbstractBaseStatisticBarChartFragment.LegendData ld = new AbstractBaseStatisticBarChartFragment.LegendData();

        ld.setSecondTitle_1(getString(R.string.text_diaper) + "(" + getString(R.string.text_diaper_wee_wee_text) + ")");
        ld.setSecondTitle_2(getString(R.string.text_diaper) + "(" + getString(R.string.text_diaper_poo_poo_text) + ")");
        ld.setThirdTitle_1(getString(R.string.text_hygiene_bath));

        return ld;
    }

    @Override
    protected boolean isLegendAnimationsEnabled()
    {
        return false;
    }

    @Override
    public int getToolbarTitleResourceId()
    {
        return R.string.text_task_hygiene;
    }

    @Override
    protected BarData loadChartData(long startTime, long endTime, AbstractBaseStatisticBarChartFragment.ELoadDataType loadDataType)
    {
        Map<EHygieneStatisticType, ChartStatisticEntries.StackedChartStatisticEntries> entries = getServiceTaskStatistics().getHygieneRhythmStatistics(getSelectedChild(), startTime, endTime);
        BarData barData = new BarData();

        if (null != entries) {

            // Keyed by slot index (0 wee-wee, 1 poo-poo, 2 bath), so the data sets can be added in
            // a fixed order.
            SparseArray<IBarDataSet> arrBarDataSets = new SparseArray<>();

            for (Map.Entry<EHygieneStatisticType, ChartStatisticEntries.StackedChartStatisticEntries> entry : entries.entrySet()) {

                // Types other than these three are ignored, and a type absent from the map leaves
                // its slot empty.
                switch (entry.getKey()) {

                    case WEE_WEE:
                        arrBarDataSets.append(0, createNewBarDataSet(entry.getValue(), LEGEND_COLOR_ARRAY[0]));
                        break;
                    case POO_POO:
                        arrBarDataSets.append(1, createNewBarDataSet(entry.getValue(), LEGEND_COLOR_ARRAY[1]));
                        break;
                    case BATH:
                        arrBarDataSets.append(2, createNewBarDataSet(entry.getValue(), LEGEND_COLOR_ARRAY[2]));
                        break;
                    default:
                        break;
                }
            }

            // Walks keys upward from 0 and adds each stored set in key order; indexOfKey returns a
            // negative value for a key with no entry, which is then skipped.
            for (int i = 0; i < arrBarDataSets.size(); ++i) {

                int idx = arrBarDataSets.indexOfKey(i);

                if (idx > -1) {

                    barData.addDataSet(arrBarDataSets.valueAt(idx));
                }
            }
        }

        // When the service returns null, the chart gets an empty BarData.
        return barData;
    }
}

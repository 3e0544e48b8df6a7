/*
 * Charts a child's sleep over a period. loadChartData requests the SLEEP entries for the selected
 * child and time range. The legend labels the second slot as sleep, and in week view also the
 * first and third.
 */
package de.quamerix.bcare.activities.fragments.statistics.health;

import de.quamerix.bcare.activities.constants.EHealthStatisticTypes;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.AbstractPeriodStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

/**
 * Shows a graph with the sleep amount of a child.
 */
public class SleepAmountStatisticFragment extends AbstractPeriodStatisticFragment {

    @Override
    protected LegendData getLegendData() {

        LegendData legendData = new LegendData();

        // first and third titles only in week view
        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            legendData.setFirstTitle_1(getString(R.string.statistic_text_sleep));
            legendData.setThirdTitle_1(getString(R.string.statistic_text_sleep));
        }

        legendData.setSecondTitle_1(getString(R.string.statistic_text_sleep));

        return legendData;
    }

    @Override
    protected ChartStatisticEntries.SingleChartStatisticEntries loadChartData(long start, long end) {
        // The result comes from the statistics service and is passed to the base class unchanged.
        return getServiceTaskStatistics().getHealthStatistics(getSelectedChild(), start, end, EHealthStatisticTypes.SLEEP);
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_sleep;
    }
}

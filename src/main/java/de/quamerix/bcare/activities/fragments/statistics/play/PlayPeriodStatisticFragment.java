/*
 * Supplies the play-specific parts of the shared period statistic screen. The base fragment asks
 * this class for legend titles, for the chart entries of a time range and for the toolbar title.
 */
package de.quamerix.bcare.activities.fragments.statistics.play;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractPeriodStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

/**
 * Show statistics for play.
 * 
 */
public class PlayPeriodStatisticFragment extends AbstractPeriodStatisticFragment {

    /**
     * The legend always gets a second title. The first and third titles are only set in week view,
     * so other time units show only the middle label.
     */
    @Override
    protected AbstractBaseStatisticBarChartFragment.LegendData getLegendData() {

        AbstractBaseStatisticBarChartFragment.LegendData legendData = new AbstractBaseStatisticBarChartFragment.LegendData();

        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            legendData.setFirstTitle_1(getString(R.string.statistic_text_play));
            legendData.setThirdTitle_1(getString(R.string.statistic_text_play));
        }
        legendData.setSecondTitle_1(getString(R.string.statistic_text_play));

        return legendData;
    }

    /**
     * Fetches play totals for the selected child between the two range bounds passed in by the
     * base class. The result is returned unchanged as a single-series chart dataset.
     */
    @Override
    protected ChartStatisticEntries.SingleChartStatisticEntries loadChartData(long start, long end) {
        return getServiceTaskStatistics().getPlayStatistics(getSelectedChild(), start, end);
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_task_play;
    }

}

/*
 * Supplies the play-specific parts of the shared rhythm statistic screen, which draws stacked
 * bars. After the base setup has run, it makes the chart taller and shows a time caption on the y
 * axis. It also provides the legend titles, the stacked play data for a range and the toolbar
 * title.
 */
package de.quamerix.bcare.activities.fragments.statistics.play;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

/**
 * Show statistics for play.
 *
 */
public class PlayRhythmStatisticFragment extends AbstractRhythmStatisticFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The base onActivityCreated must run first so the chart and the fragment view exist. The
        // height of 310 dip is converted to pixels for the current screen density before it is
        // applied.
        ViewGroup.LayoutParams params = getChart().getLayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
        getChart().setLayoutParams(params);

        // The y-axis legend row is made visible and then labelled as time, which describes what
        // the stacked bars measure.
        getView().findViewById(R.id.statisticsLegendYAxisLayout).setVisibility(View.VISIBLE);

        TextView yAxisText = (TextView) getView().findViewById(R.id.statisticsLegendYAxisText);
        yAxisText.setText(R.string.statistic_text_time);
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.LegendData getLegendData() {

        AbstractBaseStatisticBarChartFragment.LegendData legendData = new AbstractBaseStatisticBarChartFragment.LegendData();

        // The legend follows the same rule as the period fragment: the first and third titles
        // appear only in week view, and the second title is always set.
        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            legendData.setFirstTitle_1(getString(R.string.statistic_text_play));
            legendData.setThirdTitle_1(getString(R.string.statistic_text_play));
        }
        legendData.setSecondTitle_1(getString(R.string.statistic_text_play));

        return legendData;
    }

    /**
     * Returns play rhythm data in stacked form for the selected child between start and end. It
     * uses the same task statistics service as the period view.
     */
    @Override
    protected ChartStatisticEntries.StackedChartStatisticEntries loadStackedChartData(long start, long end) {
        return getServiceTaskStatistics().getPlayRhythmStatistics(getSelectedChild(), start, end);
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_task_play;
    }

}

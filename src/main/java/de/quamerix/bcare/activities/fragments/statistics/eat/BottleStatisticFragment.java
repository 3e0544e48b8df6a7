/*
 * Builds the bottle-feeding bar chart. For each dated entry from the statistics service, it stacks
 * up to two amount segments per x position and picks one palette color per segment, depending on
 * whether the previous, current or next period is being loaded. Overview values and bar labels
 * append the volume unit suffix resolved in onActivityCreated. The base class's per-data-set color
 * hooks are left empty because colors are assigned segment by segment while the data loads.
 */
package de.quamerix.bcare.activities.fragments.statistics.eat;

import android.os.Bundle;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.model.statistics.StackedAmountStatisticEntry;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BottleStatisticFragment extends AbstractBaseStatisticBarChartFragment {

    /**
     * Unit suffix for volume text; null until onActivityCreated has run.
     */
    private String postFix;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Resolved before the super call, so the suffix is already set if the base setup formats
        // any value.
        this.postFix = GuiViewUtils.getVolumeUnitForMl(this.getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initChart() {

        super.initChart();
        // Value labels are drawn inside the bars instead of above them.
        this.getChart().setDrawValueAboveBar(false);
    }

    @Override
    protected StatisticData getFormattedStatisticOverviewData(float min, float average, float max) {

        StatisticData statisticData = new StatisticData();

        if (min > 0) {

            // The cast truncates, so a minimum of 120.7 shows as "120" followed by a space and the
            // suffix; zero or negative values give an empty string instead.
            statisticData.setMin(String.valueOf((int)min) + " " + this.postFix);
        } else {

            statisticData.setMin("");
        }

        if (average > 0) {

            statisticData.setAvg(String.valueOf((int)average) + " " + this.postFix);
        } else {

            statisticData.setAvg("");
        }

        if (max > 0) {

            statisticData.setMax(String.valueOf((int)max) + " " + this.postFix);
        } else {

            statisticData.setMax("");
        }

        return statisticData;
    }

    @Override
    protected LegendData getLegendData() {

        LegendData legend = new LegendData();

        legend.setSecondTitle_1(this.getString(R.string.statistic_text_eat_bottle));
        legend.setSecondTitle_2(this.getString(R.string.text_content_type_mother_milk));

        // Only the week view labels the first and third legend pairs; other time units show just
        // the second pair.
        if (this.getSelectedTimeUnit() == ETimeUnit.WEEK) {

            legend.setFirstTitle_1(this.getString(R.string.statistic_text_eat_bottle));
            legend.setFirstTitle_2(this.getString(R.string.text_content_type_mother_milk));

            legend.setThirdTitle_1(this.getString(R.string.statistic_text_eat_bottle));
            legend.setThirdTitle_2(this.getString(R.string.text_content_type_mother_milk));
        }

        return legend;
    }

    @Override
    protected int getGraphLayoutId() {
        return R.id.statisticsChart;
    }

    @Override
    protected int getYAxisUnitResourceId() {
        return GuiViewUtils.getVolumeUnitResourceIdForMl(this.getActivity());
    }

    @Override
    protected int getDefaultYStartValue() {
        return 0;
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.statistic_text_eat;
    }

    /**
     * Left empty because colors are set per segment in loadChartData.
     */
    @Override
    protected void setPreviousDataSetColors(IBarDataSet dataSet, int entriesCount) {
    }

    @Override
    protected void setCurrentDataSetColors(IBarDataSet dataSet, int entriesCount) {
    }

    @Override
    protected void setNextDataSetColors(IBarDataSet dataSet, int entriesCount) {
    }

    @Override
    protected BaseBarEntryFormatter getXAxisBarEntryFormatter() {

        return new BaseBarEntryFormatter() {
            @Override
            protected String formattedValue(float value) {
                // Bar labels truncate like the overview, so 59.9 shows as 59 with the suffix.
                return String.valueOf((int)value) + " " + postFix;
            }
        };
    }

    @Override
    protected BarData loadChartData(long start, long end, ELoadDataType loadType) {

        // A null result leaves the data set empty.
        ChartStatisticEntries.StackedAmountChartStatisticEntries bottleEntries = this.getServiceTaskStatistics().getBottleStatistics(this.getSelectedChild(), start, end);
        BarData barDate = new BarData();
        List<BarEntry> breastEntries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        if (bottleEntries != null) {

            int index;

            // get the x-index for the given start value:
            for (StackedAmountStatisticEntry entry : bottleEntries.getEntries()) {

                // Entries for which getXValueIndex returns a negative index are skipped.
                index = this.getXValueIndex(entry.getDate());

                if (index >= 0) {

                    List<Float> values = new ArrayList<>();

                    // The first segment uses palette slot 0, 2 or 4 and the second segment slot 1,
                    // 3 or 5 for previous, current or next, so colors are appended in segment
                    // order and stay aligned with the stacked bars.
                    if (entry.getValue().getAmount() > 0) {

                        values.add(entry.getValue().getAmount());

                        switch (loadType) {
                            case PREVIOUS:
                                colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[0]));
                                break;
                            case CURRENT:
                                colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[2]));
                                break;
                            case NEXT:
                                colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[4]));
                                break;
                        }
                    }

                    if (entry.getSecondStackValue().getAmount() > 0) {

                        values.add(entry.getSecondStackValue().getAmount());

                        switch (loadType) {
                            case PREVIOUS:
                                colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[1]));
                                break;
                            case CURRENT:
                                colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[3]));
                                break;
                            case NEXT:
                                colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[5]));
                                break;
                        }
                    }

                    // A date with neither amount above zero still gets a zero-height bar and one
                    // color, so the colors list keeps one color per segment in every case.
                    if (values.isEmpty()) {

                        breastEntries.add(new BarEntry(index, 0));
                        colors.add(this.getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[2]));
                    } else {

                        // At most two values exist, so both are copied; for amounts 90 and 0 the
                        // bar holds the single value 90 with one color.
                        float[] vals = new float[values.size()];

                        vals[0] = values.get(0);

                        if (values.size() > 1) {

                            vals[1] = values.get(1);
                        }

                        breastEntries.add(new BarEntry(index, vals));
                    }
                }
            }
        }

        // All entries go into one unlabeled data set.
        BarDataSet entireEntriesDataSet = new BarDataSet(breastEntries, "");
        entireEntriesDataSet.setColors(colors);
        barDate.addDataSet(entireEntriesDataSet);

        return barDate;
    }
}

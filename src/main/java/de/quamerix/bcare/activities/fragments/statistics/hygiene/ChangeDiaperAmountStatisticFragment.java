/*
 * Draws diaper changes as stacked bars with up to two counts per period slot, labelled wee wee and
 * poo poo in the legend. loadChartData builds each bar from the two amounts of a
 * StackedAmountStatisticEntry and leaves out zero amounts. For each value it adds, it appends a
 * color to a parallel list. The color is chosen by load type: PREVIOUS uses
 * DEFAULT_BAR_COLOR_RESOURCE_IDS 0 and 1, CURRENT uses 2 and 3, and NEXT uses 4 and 5. The
 * overview texts and bar labels truncate counts to whole numbers and append the pieces unit held
 * in postFix.
 */
package de.quamerix.bcare.activities.fragments.statistics.hygiene;

import android.os.Bundle;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractPeriodStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.model.statistics.StackedAmountStatisticEntry;
import de.quamerix.bcare.services.statistics.ServiceTaskStatistics;

import java.util.ArrayList;
import java.util.List;

public class ChangeDiaperAmountStatisticFragment extends AbstractPeriodStatisticFragment {

	private String postFix;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Set before super.onActivityCreated, so the suffix is already there for anything that
		// call leads to.
		this.postFix = getString(R.string.statistic_text_amount_pieces);
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    protected AbstractBaseStatisticBarChartFragment.StatisticData getFormattedStatisticOverviewData(
                        float min, float avg, float max) {
        AbstractBaseStatisticBarChartFragment.StatisticData data = new AbstractBaseStatisticBarChartFragment.StatisticData();
        // The cast truncates, so an average of 2.7 shows as "2" followed by the suffix. Zero or
        // negative values show an empty text.
        if(min > 0) {
            data.setMin(((int) min) + " " + postFix);
        } else {
            data.setMin("");
        }
        if(avg > 0) {
            data.setAvg(((int) avg) + " " + postFix);
        } else {
            data.setAvg("");
        }
        if(max > 0) {
            data.setMax(((int) max) + " " + postFix);
        } else {
            data.setMax("");
        }
        return data;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.LegendData getLegendData() {
        AbstractBaseStatisticBarChartFragment.LegendData data = new AbstractBaseStatisticBarChartFragment.LegendData();
        data.setSecondTitle_1(getString(R.string.text_diaper_wee_wee_text));
        data.setSecondTitle_2(getString(R.string.text_diaper_poo_poo_text));
        // In the week view, the first and third legend slots get the same two titles as the
        // second.
        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            data.setFirstTitle_1(getString(R.string.text_diaper_wee_wee_text));
            data.setFirstTitle_2(getString(R.string.text_diaper_poo_poo_text));
            data.setThirdTitle_1(getString(R.string.text_diaper_wee_wee_text));
            data.setThirdTitle_2(getString(R.string.text_diaper_poo_poo_text));
        }
        return data;
    }

    @Override
    protected AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter getXAxisBarEntryFormatter() {

        return new AbstractBaseStatisticBarChartFragment.BaseBarEntryFormatter() {

            @Override
            protected String formattedValue(float value) {

                return (((int) value) + " " + postFix);
            }
        };
    }

    @Override
    protected BarData loadChartData(long start, long end, AbstractBaseStatisticBarChartFragment.ELoadDataType type) {
        ServiceTaskStatistics service = getServiceTaskStatistics();
        ChartStatisticEntries.StackedAmountChartStatisticEntries statisticEntries = service.getDiaperAmountStatistics(getSelectedChild(), start, end);
        BarData data = new BarData();
        List<BarEntry> entries = new ArrayList<BarEntry>();
        List<Integer> colors = new ArrayList<Integer>();

        if(statisticEntries != null) {
            for (StackedAmountStatisticEntry entry : statisticEntries.getEntries()) {
                int index = getXValueIndex(entry.getDate());
                if(index >= 0) {
                    List<Float> values = new ArrayList<Float>();
                    // Zero amounts are left out of the stack, so a slot with no wee wee entry
                    // shows only the second value.
                    if(entry.getValue().getAmount() > 0) {
                        values.add(entry.getValue().getAmount());
                        switch (type) {
                            case PREVIOUS:
                                colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[0]));
                                break;
                            case CURRENT:
                                colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[2]));
                                break;
                            case NEXT:
                                colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[4]));
                                break;
                        }
                    }
                    if(entry.getSecondStackValue().getAmount() > 0) {
                        values.add(entry.getSecondStackValue().getAmount());
                        switch (type) {
                            case PREVIOUS:
                                colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[1]));
                                break;
                            case CURRENT:
                                colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[3]));
                                break;
                            case NEXT:
                                colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[5]));
                                break;
                        }
                    }

                    // A slot with both amounts zero gets a zero-height bar and one CURRENT color.
                    // This keeps one color for every value added.
                    if (values.isEmpty()) {
                        entries.add(new BarEntry((float) index, 0));
                        colors.add(getResources().getColor(DEFAULT_BAR_COLOR_RESOURCE_IDS[2]));
                    } else {
                        // The array holds one or two values. If only the second amount is
                        // positive, for example 0 and 3, the array is [3] and it takes the
                        // second-stack color, DEFAULT_BAR_COLOR_RESOURCE_IDS[3] for CURRENT.
                        float[] valuesArray = new float[values.size()];
                        valuesArray[0] = values.get(0);
                        if (values.size() > 1) {
                            valuesArray[1] = values.get(1);
                        }
                        entries.add(new BarEntry((float) index, valuesArray));
                    }
                }
            }
        }

        BarDataSet set = new BarDataSet(entries, "");
        // The colors were appended in the same order as the stack values, so each value keeps the
        // color chosen for its stack and load type.
        set.setColors(colors);
        data.addDataSet(set);

        return data;
    }

    @Override
    protected int getGraphLayoutId() {

        return (R.id.statisticsChart);
    }

    @Override
    protected int getYAxisUnitResourceId() {

        return (R.string.statistic_text_amount_pieces);
    }

    @Override
    protected int getDefaultYStartValue() {

        return (0);
    }

    @Override
    public int getToolbarTitleResourceId() {

        return (R.string.text_task_hygiene);
    }

    /**
     * These three hooks are left empty. This class sets its bar colors only through the list built
     * in loadChartData.
     */
    @Override
    protected void setPreviousDataSetColors(IBarDataSet set, int index) {

    }

    @Override
    protected void setCurrentDataSetColors(IBarDataSet set, int index) {

    }

    @Override
    protected void setNextDataSetColors(IBarDataSet set, int index) {

    }

}

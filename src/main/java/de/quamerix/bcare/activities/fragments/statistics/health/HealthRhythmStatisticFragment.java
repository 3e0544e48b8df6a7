/*
 * Builds a bar chart of a child's health entries, loading either sleep alone or every health type
 * depending on a checkbox. onActivityCreated sets the chart height, shows the y-axis time legend,
 * fills the shared color table and wires the checkbox and its surrounding layout. A checkbox
 * change replaces selectedHealthTypes and calls updateGraph. loadChartData asks the statistics
 * service for the selected types and turns each returned type into a bar data set with that type's
 * color. The color table is only filled in onActivityCreated, so the chart must not be loaded
 * before that has run.
 */
package de.quamerix.bcare.activities.fragments.statistics.health;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.EHealthStatisticTypes;
import de.quamerix.bcare.activities.fragments.statistics.AbstractRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

import java.util.Map;

/**
 * Shows a graph with all entered health entries grouped in different types like sleep amount or oral suspension amount. 
 */
public class HealthRhythmStatisticFragment extends AbstractRhythmStatisticFragment {

    // health entry types which are selected to show in graph, always show sleep amount
    private EHealthStatisticTypes[] selectedHealthTypes = new EHealthStatisticTypes[]{EHealthStatisticTypes.SLEEP};

    // array with different colors for each health type in graph
    private final static int[] HEALTH_LEGEND_COLOR_ARRAY = new int[8];

    
    /**
     * Kept as a field so the layout click listener can read and flip its state.
     */
    private CheckBox checkboxShowMedicineTypes;
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup.LayoutParams params = getChart().getLayoutParams();
        // Converts 310 dp to pixels for the current screen density; at a density of 2.0 this gives
        // 620 px.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
        getChart().setLayoutParams(params);

        // legend values unit
        View legendSectionYAxis = getView().findViewById(R.id.statisticsLegendYAxisLayout);
        legendSectionYAxis.setVisibility(View.VISIBLE);

        TextView legendYUnitTextView = (TextView) getView().findViewById(R.id.statisticsLegendYAxisText);
        legendYUnitTextView.setText(R.string.statistic_text_time);

        // The array is static, so every instance shares it and each onActivityCreated overwrites
        // it. Slot order matches the switch in loadChartData: 0 is sleep, then oral suspension,
        // drops, suppository, unction, pills, injection and 7 is others. Until this runs, every
        // slot holds 0.
        HEALTH_LEGEND_COLOR_ARRAY[0] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_1);
        HEALTH_LEGEND_COLOR_ARRAY[1] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_2);
        HEALTH_LEGEND_COLOR_ARRAY[2] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_3);
        HEALTH_LEGEND_COLOR_ARRAY[3] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_4);
        HEALTH_LEGEND_COLOR_ARRAY[4] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_5);
        HEALTH_LEGEND_COLOR_ARRAY[5] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_6);
        HEALTH_LEGEND_COLOR_ARRAY[6] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_7);
        HEALTH_LEGEND_COLOR_ARRAY[7] = getResources().getColor(R.color.color_statistic_chart_bar_health_rhythm_legend_color_8);
        
        // container for options to select health types to show additional to sleep amount
        View medicineTypeSelectionLayout = getView().findViewById(R.id.statisticsBarChartDataSpecificTypeSelectionCheckboxLayout);

        // toggles between sleep only and all health types
        checkboxShowMedicineTypes = (CheckBox) getView().findViewById(R.id.statisticsBarChartDataSpecificTypeSelectionCheckboxShowMore);
        // Toggling the box switches between sleep only and every health type.
        checkboxShowMedicineTypes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked changes that happen while isOnInit() is true leave the selection as it
                // is and do not reload the graph.
                if (!isOnInit()) {

                    if (isChecked) {
                        // values() includes SLEEP, so sleep stays in the chart when the other
                        // types are added.
                        selectedHealthTypes = EHealthStatisticTypes.values();
                    } else {
                        selectedHealthTypes = new EHealthStatisticTypes[]{EHealthStatisticTypes.SLEEP};
                    }
                    updateGraph();
                }
            }
        });

        // A tap anywhere on the container flips the checkbox, which then fires the change listener
        // above.
        medicineTypeSelectionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkboxShowMedicineTypes.setChecked(!checkboxShowMedicineTypes.isChecked());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume after the superclass: week and month legends and the compare option
        // are hidden, and the medicine legend is shown.
        getView().findViewById(R.id.statisticsLegendWeekLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.statisticsBarChartDataSelectionCompareWithLayout).setVisibility(View.GONE);

        getView().findViewById(R.id.statisticsLegendMonthLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.statisticsLegendMedicineLayout).setVisibility(View.VISIBLE);
    }

    
    @Override
    protected LegendData getLegendData() {
        // An empty LegendData with no titles set.
        return new LegendData();
    }

    @Override
    protected BarData loadChartData(long start, long end, ELoadDataType loadDataType) {

        // A null result leaves barData without data sets, so an empty chart is returned.
        Map<EHealthStatisticTypes, ChartStatisticEntries.StackedChartStatisticEntries> healthEntries = getServiceTaskStatistics().getHealthRhythmStatistics(getSelectedChild(), start, end, selectedHealthTypes);

        BarData barData = new BarData();

        if (healthEntries != null) {

            // Keys are assigned 0, 1, 2 … in the map's iteration order, so the second loop adds
            // the data sets in that same order. For example, a map holding SLEEP then PILLS gives
            // key 0 in color slot 0 and key 1 in color slot 5.
            SparseArray<IBarDataSet> dataSetArray = new SparseArray<IBarDataSet>();
            int dataSetArrayIndex = 0;

            // create for all data sets a bar data set and add it to bar data
            for (Map.Entry<EHealthStatisticTypes, ChartStatisticEntries.StackedChartStatisticEntries> entry : healthEntries.entrySet()) {

                // Each type has a fixed color slot. The default case adds nothing and leaves the
                // index unchanged, so the keys stay contiguous.
                switch (entry.getKey()) {
                    case SLEEP:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[0]));
                        break;
    
                    case ORAL_SUSPENSION:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[1]));
                        break;
    
                    case DROPS:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[2]));
                        break;
    
                    case SUPPOSITORY:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[3]));
                        break;
    
                    case UNCTION:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[4]));
                        break;
    
                    case PILLS:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[5]));
                        break;
    
                    case INJECTION:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[6]));
                        break;
    
                    case OTHERS:
                        dataSetArray.append(dataSetArrayIndex++, createNewBarDataSet(entry.getValue(), HEALTH_LEGEND_COLOR_ARRAY[7]));
                        break;
                    default:
                        break;
                }
            }
            // add data sets in sorted order
            for (int i = 0; i < dataSetArray.size(); i++) {

                // indexOfKey returns a negative value for a missing key. Because the keys run from
                // 0 to size-1, every lookup here finds its entry.
                int index = dataSetArray.indexOfKey(i);

                // if a data set exists for this key
                if (index > -1) {
                    barData.addDataSet(dataSetArray.valueAt(index));
                }
            }
        }

        return barData;
    }

    @Override
    protected ChartStatisticEntries.StackedChartStatisticEntries loadStackedChartData(long start, long end) {
        // This fragment supplies its data only through loadChartData, and a call to this method
        // always throws.
        throw new UnsupportedOperationException("Call is not allowed!");
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_task_health;
    }

    @Override
    protected boolean isLegendAnimationsEnabled() {
        // Legend animations are switched off for this chart.
        return false;
    }
}

/*
 * Charts the amount of one medicine type over a period, with a spinner choosing the type. The
 * constructor defaults the type to ORAL_SUSPENSION. onActivityCreated attaches the spinner adapter
 * and a listener that stores each new choice, then calls updateGraph and updateLegend. The stored
 * type supplies the legend titles, the unit text for the overview values, axis entries and y-axis,
 * and the health type that loadChartData passes to the statistics service.
 */
package de.quamerix.bcare.activities.fragments.statistics.health;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import de.quamerix.bcare.activities.adapters.spinner.MedicineTypeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.EHealthStatisticTypes;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.activities.fragments.statistics.AbstractPeriodStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;

/**
 * Shows a graph with the amount of a specific medicine type. The medicine type of the graph data 
 * can be changed with spinner on top of the screen.
 */
public class MedicineAmountStatisticFragment extends AbstractPeriodStatisticFragment {

    /**
     * Read by the legend, value formatting, unit lookup and data loading, so it must be set before
     * any of these run.
     */
    private EMedicineType selectedMedicineType;

    
    /**
     * Constructor.
     */
    public MedicineAmountStatisticFragment() {

        super();

        selectedMedicineType = EMedicineType.ORAL_SUSPENSION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Spinner specificTypeSpinner = (Spinner) getView().findViewById(R.id.statisticsBarChartDataSpecificTypeSpinner);
        specificTypeSpinner.setAdapter(new MedicineTypeSpinnerAdapter(this));

        specificTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The cast expects the adapter's items to be EMedicineType values.
                selectedMedicineType = (EMedicineType) specificTypeSpinner.getSelectedItem();

                // The graph is reloaded first and the legend after it, both using the type just
                // stored.
                updateGraph();
                updateLegend();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // show medicine type selection spinner
        getView().findViewById(R.id.statisticsBarChartDataSpecificTypeSelectionLayout).setVisibility(View.VISIBLE);
    }

    @Override
    protected LegendData getLegendData() {

        LegendData legendData = new LegendData();

        // first and third titles only in week view
        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            // The first and third titles are set only in week view. The second title is always set
            // to the medicine name.
            legendData.setFirstTitle_1(getString(selectedMedicineType.getResourceId()));
            legendData.setThirdTitle_1(getString(selectedMedicineType.getResourceId()));
        }

        legendData.setSecondTitle_1(getString(selectedMedicineType.getResourceId()));

        return legendData;
    }

    @Override
    protected StatisticData getFormattedStatisticOverviewData(float min, float avg, float max) {

        // A space goes before the unit. Floats print with a decimal point, so a min of 3 with unit
        // name U becomes "3.0 U".
        String unitString = " " + selectedMedicineType.getUnitName(getActivity());

        StatisticData  statisticData = new StatisticData();
        statisticData.setMin(min + unitString);
        statisticData.setAvg(avg + unitString);
        statisticData.setMax(max + unitString);

        return statisticData;
    }

    @Override
    protected BaseBarEntryFormatter getXAxisBarEntryFormatter() {

        return new BaseBarEntryFormatter() {

            @Override
            protected String formattedValue(float value) {
                // Appends the unit text of the selected type, as given by getYAxisUnitResourceId,
                // to the raw value.
                return value + " " + getString(getYAxisUnitResourceId());
            }
        };
    }

    @Override
    public int getTimeFactorForMaxValue(ChartStatisticEntries.SingleChartStatisticEntries statisticEntries) {
        // The bars are amounts, shown as given.
        return 1;
    }

    @Override
    protected int getYAxisUnitResourceId() {
        return selectedMedicineType.getUnitResourceId(getActivity());
    }

    @Override
    protected ChartStatisticEntries.SingleChartStatisticEntries loadChartData(long start, long end) {

        // Each listed medicine type maps to the health type of the same name. ORAL_SUSPENSION is
        // the default if the selected type matches none of the cases. SLEEP is never requested
        // here.
        EHealthStatisticTypes healthType = EHealthStatisticTypes.ORAL_SUSPENSION;

        switch (selectedMedicineType) {
            case PILLS:
                healthType = EHealthStatisticTypes.PILLS;
                break;
            case DROPS:
                healthType = EHealthStatisticTypes.DROPS;
                break;
            case OTHERS:
                healthType = EHealthStatisticTypes.OTHERS;
                break;
            case ORAL_SUSPENSION:
                healthType = EHealthStatisticTypes.ORAL_SUSPENSION;
                break;
            case UNCTION:
                healthType = EHealthStatisticTypes.UNCTION;
                break;
            case SUPPOSITORY:
                healthType = EHealthStatisticTypes.SUPPOSITORY;
                break;
            case INJECTION:
                healthType = EHealthStatisticTypes.INJECTION;
                break;
        }

        return getServiceTaskStatistics().getHealthStatistics(getSelectedChild(), start, end, healthType);
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_medicine;
    }
}

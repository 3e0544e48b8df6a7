/*
 * Supplies the shared lifecycle and x-axis helpers for the statistic chart fragments.
 * onActivityCreated raises the init flag and builds a ServiceTaskStatistics for the hosting
 * activity. onResume then runs initChart, then updateTimeSelectionChanged while the flag is still
 * up, clears the flag and finally calls updateGraph. Subclasses fill xValues with axis labels, and
 * getXValueIndex looks dates up in them. The selected time unit always comes from the hosting
 * activity, which must implement IStatisticActivity.
 */
package de.quamerix.bcare.activities.fragments.statistics;

import android.os.Bundle;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionTabFragment;
import de.quamerix.bcare.activities.statistics.IStatisticActivity;
import de.quamerix.bcare.services.statistics.ServiceTaskStatistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class AbstractBaseStatisticFragment extends AbstractBaseChildSelectionTabFragment {

    /**
     * Axis labels kept in display order, so a label's list position is the bar's x index.
     * getXValueIndex can only match them if they are short weekday names without dots in week mode
     * and plain day-of-month numbers otherwise.
     */
    protected final List<String> xValues = new ArrayList<>();

    /**
     * Raised again in every onActivityCreated, so subclasses can tell the first setup calls in
     * onResume from later updates.
     */
    private boolean isOnInit = true;

    private ServiceTaskStatistics serviceTaskStatistics;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.isOnInit = true;

        this.serviceTaskStatistics = new ServiceTaskStatistics(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        initChart();

        updateTimeSelectionChanged();

        // Lowered before updateGraph, so updateGraph never sees the init state from this path.
        this.isOnInit = false;

        updateGraph();
    }

    /**
     * Return the list index of the passed date relative to the
     * chart x values
     *
     * @param date the date to get the index from
     * @return     the list index (relative to the x values)
     */
    protected int getXValueIndex(final Calendar date) {

        int index;
        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            // The weekday is read in the default locale with any dot removed, so a short name that
            // ends in a dot still matches a label written without it.
            index = xValues.indexOf(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).replace(".", ""));
        }
        else {
            // In any other unit, a date on the 5th looks for the label "5". A missing label gives
            // -1, and callers skip those entries.
            index = xValues.indexOf(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
        }
        return index;
    }

    /**
     * Starts at 0, so data with no sets or only negative maxima yields 0.
     */
    protected float getMaxYValueFromDataSets(final BarData barData) {

        float maxYValue = 0.0f;

        for (int i = 0; i < barData.getDataSetCount(); i++) {
            final IBarDataSet barDataSet = barData.getDataSetByIndex(i);
            if (maxYValue < barDataSet.getYMax()) {
                maxYValue = barDataSet.getYMax();
            }
        }
        return maxYValue;
    }

    protected boolean isOnInit() {
        return this.isOnInit;
    }

    protected ETimeUnit getSelectedTimeUnit() {

        // Throws ClassCastException if the host activity does not implement IStatisticActivity.
        return ((IStatisticActivity)getActivity()).getSelectedTimeUnit();
    }

    public abstract void updateGraph();

    public abstract void updateTimeSelectionChanged();

    protected abstract int getGraphLayoutId();

    protected abstract void initChart();

    protected abstract int getDefaultYStartValue();

    protected abstract int getYAxisUnitResourceId();

    public abstract int getToolbarTitleResourceId();

    public List<String> getXValues() {
        return xValues;
    }

    public ServiceTaskStatistics getServiceTaskStatistics() {
        return serviceTaskStatistics;
    }
}

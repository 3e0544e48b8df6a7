/*
 * Supplies the weight-specific hooks of the percentile chart. It loads the WEIGHT percentile
 * curves and the child's weight data and uses the weight unit as the top axis label. Y axis steps
 * are 1 wide. The default Y start is 2 kg, or that weight in pounds when the weight unit
 * preference is not metric; it is chosen in onActivityCreated, before updateGraph reads it through
 * getDefaultYStartValue.
 */
package de.quamerix.bcare.activities.fragments.statistics.percentile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import de.quamerix.bcare.activities.constants.EPercentileType;
import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions;
import de.quamerix.bcare.services.statistics.ServicePercentileStatistics;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.List;
import java.util.Map;

public class PercentileWeightStatisticFragment extends PercentileBaseStatisticFragment
{
    /**
     * In kg; turned into pounds in onActivityCreated when imperial or US units are set.
     */
    private static final int DEFAULT_START_VALUE_KG = 2;
    private int defaultStartValue = DEFAULT_START_VALUE_KG;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // check whether metric or imperial units are selected
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the stored weight unit and defaults to metric; any id other than metric counts as
        // imperial.
        final int unitId = preferences.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
        final boolean isImperialUnit = unitId != SettingsUnitsFragment.EUnitType.METRIC.getId();

        // convert kg to pound
        this.defaultStartValue = isImperialUnit ? (int) (DEFAULT_START_VALUE_KG / 0.45359236F) : DEFAULT_START_VALUE_KG;

        // Set before the base call, so the value is in place when onResume first draws the graph.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_statistic_percentile;
    }

    @Override
    protected int getGraphLayoutId()
    {
        return R.id.statisticsChart;
    }

    @Override
    protected int getDefaultYStartValue()
    {
        return this.defaultStartValue;
    }

    @Override
    protected int getYAxisUnitResourceId()
    {
        // Used by YAxisFormatter as the text for the top Y value.
        return GuiViewUtils.getWeightUnitResourceIdForKg(getActivity());
    }

    @Override
    protected Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> getPercentileDefinitionData(ServicePercentileStatistics servicePercentileStatistics)
    {
        return servicePercentileStatistics.getPercentileDefinitions(getSelectedChild(), EPercentileType.WEIGHT);
    }

    @Override
    protected LineData getChildData(ServicePercentileStatistics servicePercentileStatistics, long periodStart, long periodEnd)
    {
        // Receives 0 and 0 for the period in whole-range mode.
        return servicePercentileStatistics.getChildPercentileDataForWeight(getSelectedChild(), periodStart, periodEnd);
    }

    @Override
    protected int getYAxisStepWidth()
    {
        // With step 1 the Y minimum drops to a whole number, so a child minimum of 1.6 kg starts
        // the axis at 1. The base class skips its lower-minimum adjustment, which needs a step
        // above 1.
        return 1;
    }
}

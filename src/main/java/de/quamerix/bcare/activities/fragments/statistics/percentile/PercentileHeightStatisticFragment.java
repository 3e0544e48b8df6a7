/*
 * Supplies the height-specific hooks of the percentile chart. It loads the HEIGHT percentile
 * curves and the child's length data for the selected child and uses the height unit as the top
 * axis label. Y axis steps are 2 wide. The default Y start is 45 cm, or that length in inches when
 * the height unit preference is not metric; the value is chosen in onActivityCreated and later
 * read by updateGraph through getDefaultYStartValue.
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

public class PercentileHeightStatisticFragment extends PercentileBaseStatisticFragment
{
    /**
     * In cm; turned into inches in onActivityCreated when imperial or US units are set.
     */
    private int defaultStartValue = DEFAULT_START_VALUE_CM;

    private static final int DEFAULT_START_VALUE_CM = 45;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // check whether metric or imperial units are selected
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the stored height unit and defaults to metric; any id other than metric is treated
        // as imperial.
        final int unitId = preferences.getInt("USER_SETTING_UNIT_HEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
        final boolean isImperialUnit = unitId != SettingsUnitsFragment.EUnitType.METRIC.getId();

        // convert cm to inch
        this.defaultStartValue = isImperialUnit ? (int) (DEFAULT_START_VALUE_CM / 2.54F) : DEFAULT_START_VALUE_CM;

        // Set before the base call, and well before the first updateGraph in onResume reads it.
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
        return GuiViewUtils.getHeightUnitResourceIdForCm(getActivity());
    }

    @Override
    protected Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> getPercentileDefinitionData(ServicePercentileStatistics servicePercentileStatistics)
    {
        return servicePercentileStatistics.getPercentileDefinitions(getSelectedChild(), EPercentileType.HEIGHT);
    }

    @Override
    protected LineData getChildData(ServicePercentileStatistics servicePercentileStatistics, long periodStart, long periodEnd)
    {
        // Receives 0 and 0 for the period in whole-range mode.
        return servicePercentileStatistics.getChildPercentileDataForLength(getSelectedChild(), periodStart, periodEnd);
    }

    @Override
    protected int getYAxisStepWidth()
    {
        // With step 2 the Y minimum snaps to even values: a child minimum of 43.3 starts the axis
        // at 42.
        return 2;
    }
}

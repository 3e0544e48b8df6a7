/*
 * Base tab activity for statistic screens that hands all period handling to an
 * AbstractActivityViewHandler and exposes its period and unit through IStatisticActivity. The
 * handler is created once the content view is set and is wired to the toolbar. It then saves state
 * together with the activity and computes the first period in onResume. The default handler
 * refreshes every tab fragment whenever the period changes.
 */
package de.quamerix.bcare.activities.statistics;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;

import java.util.Calendar;

public abstract class BaseStatisticTabActivity extends AbstractChildSelectionBaseTabActivity<AbstractBaseStatisticFragment>
        implements IStatisticActivity
{
    protected AbstractActivityViewHandler activityViewHandler;

    @Override
    protected void initAfterSetContentView(Bundle savedInstanceState)
    {
        super.initAfterSetContentView(savedInstanceState);

        // Created here rather than earlier because the handler's constructor and
        // setToolbarBehaviour look up views of the inflated layout and toolbar.
        activityViewHandler = getActivityViewHandler(savedInstanceState);
        activityViewHandler.setToolbarBehaviour((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        activityViewHandler.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        activityViewHandler.onResume();
    }

    @Override
    public void onNewDateSelected(Calendar date)
    {
        activityViewHandler.onNewDateSelected(date);
    }

    /**
     * If the selected child's birthday lies after the current period start, the period would begin
     * before the child was born, so it resets to today. Otherwise only the arrow visibility is
     * recomputed for the new birthday. The base class update runs afterwards in both cases.
     */
    @Override
    protected void updateChildSelection(Child selectedChild)
    {
        if(getSelectedChild().getBirthday().getTimeInMillis() > activityViewHandler.getPeriodStart())
        {
            // selected period starts before the child's birthday, reset to today
            onNewDateSelected(Calendar.getInstance());
        }
        else
        {
            activityViewHandler.updateTimePeriodSelectionButtons();
        }

        super.updateChildSelection(selectedChild);
    }

    @Override
    public int getToolbarColorResourceId()
    {
        return R.color.color_statistic;
    }

    @Override
    public ETimeUnit getSelectedTimeUnit()
    {
        return activityViewHandler.getSelectedTimeUnit();
    }

    @Override
    public long getPeriodStart()
    {
        return activityViewHandler.getPeriodStart();
    }

    @Override
    public long getPeriodEnd()
    {
        return activityViewHandler.getPeriodEnd();
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_statistic_bar_chart;
    }

    @Override
    protected int getToolbarExtensionLayoutId()
    {
        return R.layout.toolbar_child_selection_extension_statistic;
    }

    @Override
    protected int getViewPagerResourceId()
    {
        return R.id.statisticsBarChartViewPager;
    }

    @Override
    protected int getTabSelectIndicatorColorResourceId()
    {
        return R.color.color_tab_select_indicator;
    }

    @Override
    protected int getStatusBarColorResourceId()
    {
        return R.color.color_statusbar_statistic;
    }

    /**
     * Subclasses override this to supply another handler, for example a day-mode
     * TabActivityViewHandler via the three-argument constructor.
     */
    protected AbstractActivityViewHandler getActivityViewHandler(Bundle savedInstanceState)
    {
        return new BaseStatisticTabActivity.TabActivityViewHandler(this, savedInstanceState);
    }

    @Override
    protected void onPageSelected(AbstractBaseStatisticFragment selectedFragment, int position)
    {
        // NOP
    }

    protected class TabActivityViewHandler extends AbstractActivityViewHandler
    {
        public TabActivityViewHandler(BaseStatisticTabActivity activity, Bundle savedInstanceState)
        {
            this(activity, false, savedInstanceState);
        }

        public TabActivityViewHandler(BaseStatisticTabActivity activity, boolean dayDaySelection, Bundle savedInstanceState)
        {
            super(activity, dayDaySelection, savedInstanceState);
        }

        /**
         * A forced refresh first tells each fragment that the time selection changed; every
         * fragment then redraws its graph, in tab order.
         */
        @Override
        protected void updateOnNewDateSelected(boolean refreshWithoutPeriodChange)
        {
            for(AbstractBaseStatisticFragment fragment : getTabFragments())
            {
                if(refreshWithoutPeriodChange)
                {
                    fragment.updateTimeSelectionChanged();
                }

                fragment.updateGraph();
            }
        }
    }

}

/*
 * Shows one statistic bar chart in the single-fragment layout instead of the view pager. The task
 * type id in the launching intent's extras chooses the chart. The chart fragment is found or added
 * under the tag "FRAGMENT_" plus the task type's enum name. Later lookups rebuild that same tag
 * from the intent, so the fragment manager is the only place the fragment is kept. A view handler
 * holds the time unit and period, and when a date is picked it refreshes the chart through
 * getStatisticFragment. Child changes go straight to the same fragment.
 */
package de.quamerix.bcare.activities.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.quamerix.bcare.activities.AbstractChildSelectionBaseActivity;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticBarChartFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.EatRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.express.ExpressRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.HealthRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.HygieneRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.play.PlayRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;

import java.util.Calendar;

public class SingleStatisticActivity extends AbstractChildSelectionBaseActivity
                                     implements IStatisticActivity {

    public static final String FRAGMENT_PREFIX_TAG = "FRAGMENT_";
    /**
     * Assigned in onCreate. Date, period, resume and state-saving calls are all passed on to it.
     */
    private AbstractActivityViewHandler activityViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gets the same bundle that onSaveInstanceState later fills through this handler.
        activityViewHandler = new TabActivityViewHandler(this, savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        FrameLayout tabExtensionLayout = (FrameLayout) toolbar.findViewById(R.id.toolbarTabExtensionLayout);
        // Inflated with attachToRoot false and the toolbar only as layout parent, so the view ends
        // up in the extension layout added below, not directly in the toolbar.
        View timeSelectionExtension = getLayoutInflater().inflate(R.layout.toolbar_child_selection_extension_statistic, toolbar, false);
        tabExtensionLayout.addView(timeSelectionExtension);
        tabExtensionLayout.setVisibility(View.VISIBLE);
        activityViewHandler.setToolbarBehaviour((Toolbar) findViewById(R.id.toolbar));

        // This activity hosts just one chart, so the pager is hidden and the single layout is
        // shown in its place.
        View fragmentPager = findViewById(R.id.statisticsBarChartViewPager);
        fragmentPager.setVisibility(View.GONE);

        View singleFragmentView = findViewById(R.id.statisticsBarChartSingleLayout);
        singleFragmentView.setVisibility(View.VISIBLE);

        View spaceChildSelectionExtension = findViewById(R.id.toolbarChildSelectionExtensionStatisticSpace);
        spaceChildSelectionExtension.setVisibility(View.VISIBLE);

        // getStatisticFragment rebuilds this key and tag in the same way, so both must stay in
        // step. For example, type EAT gives the tag "FRAGMENT_EAT".
        Bundle extras = getIntent().getExtras();
        int taskTypeId = extras.getInt("de.quamerix.bcare.activities.constants.task_type");
        String fragmentName = ETaskType.getType(taskTypeId).name();
        AbstractBaseStatisticBarChartFragment statisticFragment = null;
        String fragmentTag = FRAGMENT_PREFIX_TAG + fragmentName;
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // When the activity is recreated, the fragment manager already holds the fragment under
        // this tag. Only the title is restored and no second fragment is added, and setChild is
        // not called on this path.
        if ((statisticFragment = (AbstractBaseStatisticBarChartFragment) fragmentManager.findFragmentByTag(fragmentTag)) != null) {
            TextSwitcher title = (TextSwitcher) toolbar.findViewById(R.id.toolbarTitle);
            title.setText(getString(statisticFragment.getToolbarTitleResourceId()));
            return;
        }
        // The task type names its rhythm chart, the chart whose title is the task type's label.
        switch (ETaskType.getType(taskTypeId)) {
            case EAT: statisticFragment = new EatRhythmStatisticFragment(); break;
            case EXPRESS_BREAST_MILK: statisticFragment = new ExpressRhythmStatisticFragment(); break;
            case HYGIENE: statisticFragment = new HygieneRhythmStatisticFragment(); break;
            case HEALTH: statisticFragment = new HealthRhythmStatisticFragment(); break;
            case PLAY: statisticFragment = new PlayRhythmStatisticFragment(); break;
        }
        // commit only schedules the add. setChild and the title below act on the new fragment
        // object before the transaction has run.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.statisticsBarChartSingleLayout, statisticFragment, fragmentTag);
        transaction.commit();
        statisticFragment.setChild(getSelectedChild());
        setToolbarTitle(getString(statisticFragment.getToolbarTitleResourceId()));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        activityViewHandler.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void updateChildSelection(Child selectedChild) {
        // Returns null if no fragment is found under the tag.
        AbstractBaseStatisticBarChartFragment statisticFragment = getStatisticFragment();

        // Skips the update while there is no fragment or no handler, which covers a call made
        // before onCreate has set them up.
        if (statisticFragment != null && activityViewHandler != null) {
            statisticFragment.setChild(selectedChild);
        }
    }

    @Override
    public void onNewDateSelected(Calendar selectedDate) {
        activityViewHandler.onNewDateSelected(selectedDate);
    }

    /**
     * Looks the fragment up by the tag onCreate used. Returns null when none is found or when it
     * is not a bar chart fragment.
     */
    protected AbstractBaseStatisticBarChartFragment getStatisticFragment() {
        AbstractBaseStatisticBarChartFragment statisticFragment = null;
        Bundle extras = getIntent().getExtras();
        int taskTypeId = extras.getInt("de.quamerix.bcare.activities.constants.task_type");
        String fragmentName = ETaskType.getType(taskTypeId).name();
        String fragmentTag = FRAGMENT_PREFIX_TAG + fragmentName;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment instanceof AbstractBaseStatisticBarChartFragment) {
            statisticFragment = (AbstractBaseStatisticBarChartFragment) fragment;
        }
        return statisticFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityViewHandler.onResume();
    }

    @Override
    public ETimeUnit getSelectedTimeUnit() {
        return activityViewHandler.getSelectedTimeUnit();
    }

    @Override
    public long getPeriodStart() {
        return activityViewHandler.getPeriodStart();
    }

    @Override
    public long getPeriodEnd() {
        return activityViewHandler.getPeriodEnd();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_statistic_bar_chart;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_statistic;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_statistic;
    }

    /**
     * No child selection fragment here. The selected child goes to the chart in
     * updateChildSelection instead.
     */
    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment() {
        return null;
    }

    @Override
    protected int getToolbarTitleResourceId() {
        // Zero here, because onCreate takes the title from the chosen fragment's resource id.
        return 0;
    }

    /**
     * Handler variant that refreshes the one chart hosted here when a date is chosen.
     */
    private class TabActivityViewHandler extends AbstractActivityViewHandler {

        public TabActivityViewHandler(AbstractChildSelectionBaseActivity parentActivity, Bundle savedInstanceState) {
            super(parentActivity, savedInstanceState);
        }

        @Override
        protected void updateOnNewDateSelected(boolean isTimeSelectionChanged) {
            AbstractBaseStatisticBarChartFragment statisticFragment = getStatisticFragment();

            // A changed time selection first updates the fragment's time range. The graph is then
            // redrawn in either case.
            if (isTimeSelectionChanged) {
                statisticFragment.updateTimeSelectionChanged();
            }
            statisticFragment.updateGraph();
        }
    }
}

/*
 * Configures a newly placed single-task home-screen widget. The screen reads the widget id from
 * the launching intent and pre-sets a cancelled result, then offers the stored children and those
 * task types the chosen child has no widget for yet. Pressing OK builds the widget's RemoteViews
 * through SingleWidgetProvider, pushes them to AppWidgetManager, saves the child, widget id and
 * task mapping in PreferenceUtils and returns RESULT_OK. The static map from task type to layout
 * and icon is also exposed through getWidgetTypeDataForTask.
 */
package de.quamerix.bcare.payed.activities.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import de.quamerix.bcare.R;
import de.quamerix.bcare.activities.adapters.spinner.ChildSpinnerAdapter;
import de.quamerix.bcare.activities.adapters.spinner.TaskTypeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.payed.widget.provider.SingleWidgetProvider;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleWidgetConfigurationFragment extends AbstractBaseFragment {

    /**
     * Only these five task types have a single widget; any other type maps to null.
     */
    private static Map<ETaskType, WidgetTypeData> WIDGET_DATA_MAP = new HashMap<>();

    static {
        WIDGET_DATA_MAP.put(ETaskType.EAT, new WidgetTypeData(R.layout.widget_single_parent_eat_layout, R.drawable.ic_eat));
        WIDGET_DATA_MAP.put(ETaskType.EXPRESS_BREAST_MILK,
                new WidgetTypeData(R.layout.widget_single_parent_express_layout, R.drawable.ic_express));
        WIDGET_DATA_MAP.put(ETaskType.HYGIENE,
                new WidgetTypeData(R.layout.widget_single_parent_hygiene_layout, R.drawable.ic_hygiene));
        WIDGET_DATA_MAP.put(ETaskType.HEALTH,
                new WidgetTypeData(R.layout.widget_single_parent_health_layout, R.drawable.ic_health));
        WIDGET_DATA_MAP.put(ETaskType.PLAY,
                new WidgetTypeData(R.layout.widget_single_parent_play_layout, R.drawable.ic_play));
    }

    /**
     * Get widget configuration data for a single task widget.
     *
     * @param taskType Task for which the configuration data should be loaded.
     * @return Data or null if there is no widget for the task.
     */
    public static WidgetTypeData getWidgetTypeDataForTask(final ETaskType taskType) {
        // Returns null for any task type that was not put into the map above.
        return WIDGET_DATA_MAP.get(taskType);
    }

    /**
     * Starts as the invalid id, so a missing extra leads to the early finish in onActivityCreated.
     */
    private Integer mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private ChildSpinnerAdapter childSpinnerAdapter;
    private TaskTypeSpinnerAdapter taskTypeSpinnerAdapter;
    private Child selectedChild;

    @Override
    protected int getTitleResourceId() {
        return R.string.menu_settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.setRetainInstance(false);

        final View view = inflater.inflate(R.layout.fragment_widget_single_configuration, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(final @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before anything else, so leaving by back, cancel or an early finish reports
        // RESULT_CANCELED, and the widget host then discards the widget.
        this.getActivity().setResult(Activity.RESULT_CANCELED);

        final Bundle extras = this.getActivity().getIntent().getExtras();

        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a usable widget id there is nothing to configure, so the activity closes with
        // the cancelled result.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            this.getActivity().finish();
            return;
        }

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getActivity());
        final ServiceChild serviceChild = new ServiceChild(getActivity());

        final List<Child> children = serviceChild.getChildren();

        // no child so show message that there must be some
        if (children.size() == 0) {

            this.getActivity().findViewById(R.id.singleWidgetChildSelectionSpinnerLayout).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.singleWidgetActivitySelectionSpinnerLayout).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.singleWidgetActivitySelectionButtonCancel).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.singleWidgetActivitySelectionButtonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleWidgetConfigurationFragment.this.getActivity().finish();
                }
            });

        }
        else {

            this.getActivity().findViewById(R.id.singleWidgetNoChildLayout).setVisibility(View.GONE);

            // Defaults to the first child, and usedTypes is read for that child; a later spinner
            // selection replaces both through ChildSpinnerSelectionListener.
            selectedChild = children.get(0);
            Set<ETaskType> usedTypes = PreferenceUtils.getTaskWidgetsForChild(selectedChild, this.getActivity());

            // The child spinner is shown only when there is a choice; with a single child its
            // layout is hidden and children.get(0) is used.
            if (children.size() > 1) {

                final Spinner childSpinner = this.getActivity().findViewById(R.id.singleWidgetChildSelectionSpinner);
                final ChildSpinnerSelectionListener childSpinnerSelectionListener = new ChildSpinnerSelectionListener();
                childSpinner.setOnItemSelectedListener(childSpinnerSelectionListener);
                // The listener is enabled before the adapter is attached, so the selection the
                // spinner reports on attaching already updates selectedChild and the blacklist.
                childSpinnerSelectionListener.setEnabled(true);
                childSpinner.setEnabled(true);

                this.childSpinnerAdapter = new ChildSpinnerAdapter(this.getActivity());
                this.childSpinnerAdapter.setChildren(serviceChild.getChildren());
                childSpinner.setAdapter(this.childSpinnerAdapter);

            } else {
                this.getActivity().findViewById(R.id.singleWidgetChildSelectionSpinnerLayout).setVisibility(View.GONE);
            }

            final Spinner taskTypeSpinner = this.getActivity().findViewById(R.id.singleWidgetActivitySelectionSpinner);
            // Enabled only when more than one type is left: with 5 enum values and 3 used, 5 - 3 =
            // 2, so it is enabled; with 4 used, 5 - 4 = 1, so the single remaining type is fixed.
            // This uses the count for the first child only.
            taskTypeSpinner.setEnabled((ETaskActivityType.values().length - usedTypes.size()) > 1);
            this.taskTypeSpinnerAdapter = new TaskTypeSpinnerAdapter(this);
            // The blacklist hides the types that already have a widget for the selected child.
            this.taskTypeSpinnerAdapter.setBlacklist(usedTypes);
            taskTypeSpinner.setAdapter(this.taskTypeSpinnerAdapter);

            final View okButton = this.getActivity().findViewById(R.id.singleWidgetActivitySelectionButtonOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // If nothing selectable is chosen, no result is set and the finish below
                    // reports the cancelled result.
                    final Object item = taskTypeSpinner.getSelectedItem();

                    if (item != null && item instanceof ETaskType) {

                        final ETaskType taskType = (ETaskType) item;
                        final WidgetTypeData widgetTypeData = WIDGET_DATA_MAP.get(taskType);

                        final RemoteViews views = new RemoteViews(SingleWidgetConfigurationFragment.this.getActivity().getPackageName(),
                                widgetTypeData.getLayoutId());
                        // The views are filled for the selected child and type and pushed to the
                        // host before the mapping is saved.
                        SingleWidgetProvider.updateWidgetViews(views, selectedChild, taskType, widgetTypeData, mAppWidgetId,
                                SingleWidgetConfigurationFragment.this.getActivity());
                        appWidgetManager.updateAppWidget(mAppWidgetId, views);

                        // Records which task this widget id shows for the child; the next
                        // configuration for that child reads these types back as its blacklist.
                        PreferenceUtils.setChildWidgetTask(selectedChild, mAppWidgetId, taskType, SingleWidgetConfigurationFragment.this.getActivity());

                        // The host expects the widget id back in the OK result to accept the
                        // widget.
                        final Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                        SingleWidgetConfigurationFragment.this.getActivity().setResult(Activity.RESULT_OK, resultValue);
                    }

                    SingleWidgetConfigurationFragment.this.getActivity().finish();
                }
            });

            final View cancelButton = this.getActivity().findViewById(R.id.singleWidgetActivitySelectionButtonCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleWidgetConfigurationFragment.this.getActivity().finish();
                }
            });
        }
    }

    @Override
    protected boolean isEnableUpNavigation() {
        return false;
    }

    /**
     * Reacts to child spinner selections by switching selectedChild and hiding the task types that
     * child already has widgets for.
     */
    private class ChildSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        private boolean enabled = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Ignored until enabled, and positions whose adapter item is null change nothing.
            if (this.enabled && SingleWidgetConfigurationFragment.this.childSpinnerAdapter.getItem(position) != null) {

                SingleWidgetConfigurationFragment.this.selectedChild = (Child) SingleWidgetConfigurationFragment.this.childSpinnerAdapter.getItem(position);

                Set<ETaskType> taskWidgets = PreferenceUtils.getTaskWidgetsForChild(selectedChild,
                                SingleWidgetConfigurationFragment.this.getActivity());
                SingleWidgetConfigurationFragment.this.taskTypeSpinnerAdapter.setBlacklist(taskWidgets);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Helper bean that contains widget data for a single task widget.
     */
    public static class WidgetTypeData {

        /**
         * Layout resource inflated as the widget's RemoteViews.
         */
        int layoutId;
        /**
         * Drawable resource id for the task's icon.
         */
        int taskIcon;

        public WidgetTypeData(int layoutId, int taskIcon) {
            this.layoutId = layoutId;
            this.taskIcon = taskIcon;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getTaskIcon() {
            return taskIcon;
        }
    }
}

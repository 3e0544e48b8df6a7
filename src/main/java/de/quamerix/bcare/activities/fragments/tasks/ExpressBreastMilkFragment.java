/*
 * Task detail screen for expressing breast milk, where each activity belongs to the left or right
 * breast. Header buttons start a timed activity for one side, and two FAB entries add a past
 * activity manually. Whenever the task's activities are refreshed, the list is sorted and handed
 * to the adapter. An AsyncTask then loads last-ended times from the service and computes the gap
 * to the previous activity of the same side for each row. Ending an activity opens a bottle amount
 * dialog, which reports back through setAmount. When the next task is a feeding, the side used in
 * the last feeding is blocked in the header.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimations;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewExpressAnimations;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.input.BottleAmountInputDialog;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show task details for expression of breast milk.
 * 
 * 
 */
public class ExpressBreastMilkFragment
        extends
        AbstractBaseTaskFragment<ExpressBreastMilkTaskActivity, ServiceExpressBreastMilkTaskActivity> {

    /**
     * Holds the last started background list update. updateTaskActivitiesListAdapter uses it to
     * avoid starting a second run while one is pending or running.
     */
    private UpdateTaskActivitiesListAsyncTask asyncTask;

    /**
     * Manuelle crerate a express breast milk task activity.
     * 
     */
    private class ExpressTaskActivityManuelButtonOnClickListener extends
            TaskActivityManuelButtonOnClickListener {

        /**
         * The side this FAB entry creates; it is fixed when the listener is built.
         */
        private final EEatType eFeedType;

        public ExpressTaskActivityManuelButtonOnClickListener(EEatType eFeedType) {
            this.eFeedType = eFeedType;
        }

        @Override
        protected ExpressBreastMilkTaskActivity createNewTaskActivity() {

            // Manual entries get id -1 and the current time as their third constructor argument.
            // The amount dialog listener does not prefill values for ids of zero or less.
            return new ExpressBreastMilkTaskActivity(-1, eFeedType,
                    DateTimeUtils.getCurrentTime());
        }
    }

    /**
     * Showing a express breast milk task activities list.
     * 
     */
    private class UpdateTaskActivitiesListAsyncTask extends
            AsyncTask<Integer, Void, Map<Integer, Calendar>> {

        /**
         * Runs off the UI thread. The service returns a map from activity id to the end time of
         * the previous activity of the same kind for this child and task.
         */
        @Override
        protected Map<Integer, Calendar> doInBackground(Integer... params) {
            return getTaskService().getLastEndedExpressTaskActivity(getSelectedChild().getId(),
                    getTask());
        }

        @Override
        protected void onPostExecute(Map<Integer, Calendar> lastEnded) {

            // The result arrives on the UI thread after a delay. The fragment may be detached or
            // the adapter gone by then, so the update is dropped.
            if (getActivity() == null || getTaskActivitiesListAdapter() == null) {
                return;
            }

            List<AbstractTaskActivitiesAdapter.TaskActivityData<ExpressBreastMilkTaskActivity>> data = new ArrayList<AbstractTaskActivitiesAdapter.TaskActivityData<ExpressBreastMilkTaskActivity>>();
            Map<EEatType, Calendar> checkLastEnd = new HashMap<EEatType, Calendar>();

            // loop reverse over all task activities, so we get the time between
            // to task activities
            for (int i = getTask().getTaskActivities().size() - 1; i >= 0; i--) {
                // Activities are read from the task when the result arrives, not when the run was
                // started. The list therefore reflects the task's state at that moment.
                ExpressBreastMilkTaskActivity taskActivity = getTask().getTaskActivities().get(i);

                AbstractTaskActivitiesAdapter.TaskActivityData<ExpressBreastMilkTaskActivity> activityData = new AbstractTaskActivitiesAdapter.TaskActivityData<ExpressBreastMilkTaskActivity>(
                        taskActivity);
                // Inserting each row at index 0 while walking backwards keeps the rows in the same
                // order as the task's activity list.
                data.add(0, activityData);

                // if the endTimes list contains the task activity, we have more
                // as one activitity of one type in one task, so we need to
                // check
                // the last ended activity of same type
                if (lastEnded.containsKey(taskActivity.getId())) {

                    // The gap is this activity's start minus the last end from the service. For
                    // example, a start at 10:30 and a last end at 10:00 give 1,800,000 ms. The gap
                    // uses the time zone of the last end time.
                    Calendar lastEndTime = lastEnded.get(taskActivity.getId());
                    activityData.setTimeBetween(taskActivity.getStartTime().getTimeInMillis()
                            - lastEndTime.getTimeInMillis(), lastEndTime.getTimeZone());
                    // A finished activity records its end for its side. That end serves as the
                    // reference for earlier list entries of the same side processed later in the
                    // loop.
                    if (!taskActivity.isRunning()) {
                        checkLastEnd.put(taskActivity.getType(), taskActivity.getEndTime());
                    }
                }
                else { // there is no last ended time for this task

                    // check if it is a another-one-task
                    Calendar lastEndTime = checkLastEnd.get(taskActivity.getType());
                    // A gap is set only when an end of the same side was recorded earlier in the
                    // loop and this activity starts strictly after it. An equal start time gives
                    // no gap.
                    if (lastEndTime != null
                            && taskActivity.getStartTime().compareTo(lastEndTime) > 0) {
                        // In this branch the time zone comes from the activity's own start time,
                        // not from the reference end.
                        activityData
                                .setTimeBetween(taskActivity.getStartTime().getTimeInMillis()
                                        - lastEndTime.getTimeInMillis(), taskActivity
                                        .getStartTime().getTimeZone());
                        if (!taskActivity.isRunning()) {
                            checkLastEnd.put(taskActivity.getType(), taskActivity.getEndTime());
                        }
                    } else if (lastEndTime == null && !taskActivity.isRunning()) {
                        checkLastEnd.put(taskActivity.getType(), taskActivity.getEndTime());
                    }
                }
            }
            // Replaces the adapter's items with rows that carry the computed gaps. Rows without a
            // gap keep whatever default the data object has.
            getTaskActivitiesListAdapter().setTaskActivityDataItems(data);
        }
    }

    /**
     * Creates a new service instance for the current activity on each call.
     */
    @Override
    protected ServiceExpressBreastMilkTaskActivity getTaskService() {
        return new ServiceExpressBreastMilkTaskActivity(getActivity());
    }

    @Override
    protected ETaskType getTaskType() {
        return ETaskType.EXPRESS_BREAST_MILK;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.fragment_task_header_express;
    }

    @Override
    protected int getTaskActivityDataViewExtensionLayoutId() {
        return R.layout.fragment_task_activity_data_extension_express;
    }

    /**
     * Tasks are loaded through the general task service, not through the activity service returned
     * by getTaskService.
     */
    @Override
    protected Task<ExpressBreastMilkTaskActivity> loadTask(int taskId) {
        return (new ServiceTask(getActivity())).getExpressBreastMilkTask(taskId);
    }

    /**
     * Each side's start button and FAB entry get their own listener bound to LEFT_BREAST or
     * RIGHT_BREAST. FAB entries 3 and 4 are hidden because only two sides exist.
     */
    @Override
    protected void initializeOnActivityCreated() {

        getView().findViewById(R.id.expressTaskActivityHeaderButtonLeftStart).setOnClickListener(
                new ExpressTaskActivityStartButtonOnClickListener(EEatType.LEFT_BREAST));
        getView().findViewById(R.id.expressTaskActivityHeaderButtonRightStart).setOnClickListener(
                new ExpressTaskActivityStartButtonOnClickListener(EEatType.RIGHT_BREAST));

        FloatingActionButton button1 = (FloatingActionButton) getView().findViewById(
                R.id.taskActivityDetailsFABButton1);
        button1.setOnClickListener(new ExpressTaskActivityManuelButtonOnClickListener(
                EEatType.LEFT_BREAST));
        button1.setIcon(R.drawable.ic_fab_express_left);

        FloatingActionButton button2 = (FloatingActionButton) getView().findViewById(
                R.id.taskActivityDetailsFABButton2);
        button2.setOnClickListener(new ExpressTaskActivityManuelButtonOnClickListener(
                EEatType.RIGHT_BREAST));
        button2.setIcon(R.drawable.ic_fab_express_right);

        getView().findViewById(R.id.taskActivityDetailsFABButton3).setVisibility(View.GONE);
        getView().findViewById(R.id.taskActivityDetailsFABButton4).setVisibility(View.GONE);
    }

    @Override
    protected void initializeOrUpdateView(Task<ExpressBreastMilkTaskActivity> runningTask) {

        ImageSwitcher leftImage = (ImageSwitcher) getActivity().findViewById(
                getStartButtonsLeftImageSwitcherResourceId());
        // The left image always gets the left-breast selector, whichever side is shown.
        leftImage.setImageResource(R.drawable.selector_activity_express_left_breast_button);

        // Both side start buttons appear only when no activity is shown and none is running.
        // Otherwise the image replaces them, and a shown activity also sets the toolbar title to
        // its side.
        if (currentShownActivity == null && !isTaskActivityRunning()) {

            leftImage.setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.expressTaskActivityHeaderButtonLeftStart)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.expressTaskActivityHeaderButtonRightStart)
                    .setVisibility(View.VISIBLE);
        }
        else {
            leftImage.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.expressTaskActivityHeaderButtonLeftStart)
                    .setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.expressTaskActivityHeaderButtonRightStart)
                    .setVisibility(View.INVISIBLE);

            if (currentShownActivity != null) {
                setToolbarTitle(getString(currentShownActivity.getType().getResourceId()));
            }
        }
    }

    /**
     * Sorts the passed list in place with the activities' own compareTo and hands it to the
     * adapter. It then starts a background gap calculation only if none exists, the last one was
     * cancelled or it has finished. A call made while a run is pending starts nothing new.
     */
    @Override
    protected void updateTaskActivitiesListAdapter(
            List<ExpressBreastMilkTaskActivity> taskActivities) {
        // sort the activities
        Collections.sort(taskActivities, new Comparator<ExpressBreastMilkTaskActivity>() {

            @Override
            public int compare(ExpressBreastMilkTaskActivity lhs, ExpressBreastMilkTaskActivity rhs) {
                return lhs.compareTo(rhs);
            }
        });

        getTaskActivitiesListAdapter().setTaskActivityItems(taskActivities);

        if (asyncTask == null || asyncTask.isCancelled()
                || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            asyncTask = new UpdateTaskActivitiesListAsyncTask();
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The detail title shows the side's name. The amount is shown as a number plus the user's
     * volume unit, and the field is disabled while the activity has no end time.
     */
    @Override
    protected void showTaskActivityExtensionData(ExpressBreastMilkTaskActivity taskActivity) {
        ((TextView) getView().findViewById(R.id.taskActivityDataTitle)).setText(taskActivity
                .getType().getResourceId());

        EditText editText = (EditText) getView().findViewById(
                R.id.taskActivityDataExpressAmountInputEditText);
        editText.setText(String.valueOf(taskActivity.getAmount()) + " "
                + GuiViewUtils.getVolumeUnitForMl(getActivity()));

        if (taskActivity.getEndTime() == null) {
            editText.setEnabled(false);
        }
        else {
            editText.setEnabled(true);
        }
    }

    @Override
    protected void initTaskActivityDataViewExtension() {
        EditText editText = (EditText) getView().findViewById(
                R.id.taskActivityDataExpressAmountInputEditText);
        // The amount field is edited through a dialog opened on click instead of direct typing.
        editText.setOnClickListener(new AmountInputDialogOnClickListener());
    }

    private class AmountInputDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // must not modify a running task activity
            if (!currentShownActivity.isRunning()) {
                BottleAmountInputDialog customDialogFragment = new BottleAmountInputDialog();

                if (currentShownActivity.getId() > 0) {
                    customDialogFragment.setCurrentValue(currentShownActivity.getAmount());
                }

                customDialogFragment.show(ExpressBreastMilkFragment.this);
            }
        }
    }

    /**
     * Saves the ended activity and asks for the bottle amount.
     */
    @Override
    protected void onActivityEnded(ExpressBreastMilkTaskActivity endedActivity) {
        // The base class handles the ended activity first. The dialog opened afterwards has its
        // save flag set, so its result reaches setAmount with saveActivity true.
        super.onActivityEnded(endedActivity);
        BottleAmountInputDialog customDialogFragment = new BottleAmountInputDialog();
        customDialogFragment.setSaveTaskActivity(true);
        customDialogFragment.show(this);
    }

    /**
     * Returns whether the shown activity is marked changed, or false if none is shown.
     */
    public boolean setAmount(int amount, boolean saveActivity) {

        // Nothing happens when no activity is shown, or the amount is unchanged and no save (the
        // end of an activity) is asked for.
        if (currentShownActivity != null && (currentShownActivity.getAmount() != amount || saveActivity)) {

            // The change is stored only when an activity is shown and either the amount differs or
            // a save was asked for. For example, with a shown amount of 120, passing 120 with
            // saveActivity false changes nothing but still returns the earlier changed flag.
            currentShownActivity.setAmount(amount);
            currentShownActivity.setChanged(true);

            // The activity is written through the service only while it is running or when a save
            // is asked for. In other cases the new amount stays on the shown object, marked
            // changed, until it is saved elsewhere. The detail view is refreshed in both cases.
            if (currentShownActivity.isRunning() || saveActivity) {
                createOrUpdateTaskActivity(currentShownActivity);
            }
            updateFullTaskActivityData();
        }

        return currentShownActivity != null ? currentShownActivity.isChanged() : false;
    }

    @Override
    protected String getNotificationTaskActivityContentName() {
        // While an activity is running, the notification names its side. Otherwise the base class
        // text is used.
        return getCurrentRunningTaskActivity() != null ? getString(getCurrentRunningTaskActivity()
                .getType().getResourceId()) : super.getNotificationTaskActivityContentName();
    }

    private class ExpressTaskActivityStartButtonOnClickListener extends
            TaskActivityStartButtonOnClickListener {

        private final EEatType feedType;

        public ExpressTaskActivityStartButtonOnClickListener(EEatType feedType) {
            this.feedType = feedType;
        }

        @Override
        protected ExpressBreastMilkTaskActivity createNewTaskActivity() {
            // Timed activities are built with id -1 and only a side. Unlike manual entries, no
            // current time is passed to the constructor.
            return new ExpressBreastMilkTaskActivity(-1, feedType);
        }
    }

    @Override
    protected TaskViewAnimations<ExpressBreastMilkTaskActivity> getTaskViewAnimations() {
        return new TaskViewExpressAnimations(this, getToolbar());
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_task_express_breast_milk;
    }

    @Override
    protected int getToolbarExtensionTitle() {
        return R.string.text_task_express_breast_milk;
    }

    @Override
    protected int getToolbarExtensionImageResource() {
        return R.drawable.ic_express;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_express;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_express;
    }

    @Override
    protected int getStartButtonsExtensionLayoutBackgroundColorResourceId() {
        return R.color.color_express;
    }

    @Override
    public int getStartButtonsExtensionLayoutTriangleResourceId() {
        return R.id.expressTaskActivityHeaderButtonsTriangle;
    }

    @Override
    public int getStartButtonsLeftImageSwitcherResourceId() {
        return R.id.expressTaskActivityHeaderButtonImageSwitcherLeft;
    }

    /**
     * Left-breast activities get the left image. Any other type falls through to the right image,
     * and the completed-image method below follows the same rule.
     */
    @Override
    public int getImageResourceForRunningActivity(ExpressBreastMilkTaskActivity taskActivity) {
        return (taskActivity.getType() == EEatType.LEFT_BREAST ? R.drawable.ic_express_left_running
                : R.drawable.ic_express_right_running);
    }

    @Override
    public int getImageResourceForCompletedActivity(ExpressBreastMilkTaskActivity taskActivity) {
        return (taskActivity.getType() == EEatType.LEFT_BREAST ? R.drawable.selector_activity_express_left_breast_button
                : R.drawable.selector_activity_express_right_breast_button);
    }

    /**
     * Another task may start alongside a running one only when that task is neither expressing nor
     * eating.
     */
    @Override
    protected boolean isCouldStartNewTask(Task<BaseTaskActivity> runningTask) {

        ETaskType taskType = runningTask.getTaskType();

        if (taskType != ETaskType.EXPRESS_BREAST_MILK && taskType != ETaskType.EAT) {
            return true;
        }
        return false;
    }

    @Override
    protected void updateActivityEnabledState(Task<ExpressBreastMilkTaskActivity> runningTask,
            Task<BaseTaskActivity> nextTask) {

        // When the next task is a feeding, its latest activity is loaded and the breast used there
        // is blocked. The side's start button gets a blocked icon and is disabled, while the other
        // side is restored and enabled. For any other next task, the base class decides.
        if (nextTask.getTaskType() == ETaskType.EAT) {
            ServiceTask service = new ServiceTask(getActivity());

            // The next task is reloaded as an eat task and its last activity is cast to
            // EatTaskActivity.
            EatTaskActivity eatTaskActivity = (EatTaskActivity) service.getEatTask(nextTask.getId())
                    .getLastTaskActivity();

            if (eatTaskActivity.getEatType() == EEatType.LEFT_BREAST) {
                ImageButton leftStartButton = (ImageButton) getActivity().findViewById(
                        R.id.expressTaskActivityHeaderButtonLeftStart);
                // The left button's start listener is set again in both branches. The right button
                // keeps the listener from initialization.
                leftStartButton
                        .setOnClickListener(new ExpressTaskActivityStartButtonOnClickListener(
                                EEatType.LEFT_BREAST));
                leftStartButton.setImageResource(R.drawable.ic_express_left_blocked);
                leftStartButton.setEnabled(false);
            }
            else {
                ImageButton leftStartButton = (ImageButton) getActivity().findViewById(
                        R.id.expressTaskActivityHeaderButtonLeftStart);
                leftStartButton
                        .setOnClickListener(new ExpressTaskActivityStartButtonOnClickListener(
                                EEatType.LEFT_BREAST));
                leftStartButton
                        .setImageResource(R.drawable.selector_activity_express_left_breast_button);
                leftStartButton.setEnabled(true);
            }

            if (eatTaskActivity.getEatType() == EEatType.RIGHT_BREAST) {
                ImageButton rightStartButton = (ImageButton) getActivity().findViewById(
                        R.id.expressTaskActivityHeaderButtonRightStart);
                rightStartButton.setImageResource(R.drawable.ic_express_right_blocked);
                rightStartButton.setEnabled(false);
            }
            else {
                ImageButton rightStartButton = (ImageButton) getActivity().findViewById(
                        R.id.expressTaskActivityHeaderButtonRightStart);
                rightStartButton
                        .setImageResource(R.drawable.selector_activity_express_right_breast_button);
                rightStartButton.setEnabled(true);
            }

        }
        else {
            super.updateActivityEnabledState(runningTask, nextTask);
        }
    }

    @Override
    public boolean isUseTaskActivitiesList() {
        return true;
    }

    /**
     * Fixed tag used to identify this fragment.
     */
    public static String getFragmentTag() {
        return "ExpressBreastMilkFragment";
    }

    @Override
    public AbstractTaskActivitiesAdapter<ExpressBreastMilkTaskActivity> createTaskActivitiesAdapter() {
        return new AbstractTaskActivitiesAdapter.ExpressTaskActivitiesAdapter(getActivity(),
                new AbstractTaskActivitiesAdapter.OnTaskActivityClickedListener<ExpressBreastMilkTaskActivity>() {

                    @Override
                    public void onItemClicked(ExpressBreastMilkTaskActivity clickedTaskActivity) {
                        // A clicked row becomes the shown activity through
                        // BaseTaskActivity.cloneActivity, and the full detail view is then redrawn
                        // for it.
                        currentShownActivity = BaseTaskActivity.cloneActivity(clickedTaskActivity);
                        showFullTaskActivityData();
                    }
                });
    }

}

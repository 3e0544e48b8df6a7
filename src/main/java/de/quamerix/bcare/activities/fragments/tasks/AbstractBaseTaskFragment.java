/*
 * Drives a screen that shows one task of the selected child and its timed activities. The task is
 * loaded or created off the UI thread, and the screen then shows a list of activities, the running
 * activity with a live timer, or the details of one activity being edited. Subclasses supply
 * layouts, the task service, animations and the list adapter through abstract hooks. The fields
 * task, currentRunningActivity and currentShownActivity hold the shared state, and picker and note
 * dialogs call back into the fragment as their target fragment to change start, end, duration and
 * note. Edits are saved through createOrUpdateTaskActivity or saveCurrentShownTaskActivity, a
 * local broadcast forces a full reload, and onPause stops timers, may post a running-task
 * notification and asks widgets to update.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimations;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog;
import de.quamerix.bcare.dialogs.AbstractTaskTimePickerFragmentDialog;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.dialogs.input.TextInputDialog;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;
import de.quamerix.bcare.services.tasks.IServiceTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.NotificationUtils;
import de.quamerix.bcare.widgets.TriangleDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * This abstract fragment offers functions that are common for task fragments.
 * 
 * @param <TaskActivity>
 *            defines the task activity class which can be handled from the task
 * @param <Service>
 *            defines the service class for the current task
 */
public abstract class AbstractBaseTaskFragment<TaskActivity extends BaseTaskActivity, Service extends IServiceTaskActivity<TaskActivity>>
        extends AbstractBaseChildSelectionFragment {
    /**
     * Created in onActivityCreated and used to post the running-task notification in onPause and
     * to remove it again when the screen shows the running task or an activity ends.
     */
    private NotificationUtils notificationUtils;
    /**
     * Assigned only when isUseTaskActivitiesList returns true and otherwise left null. Many
     * methods test it against null to tell list mode apart from single-activity mode, so it must
     * not be set in the other mode.
     */
    protected RecyclerView taskActivitiesListView;
    /**
     * Created only once, because the fragment instance is retained, and reattached to each new
     * RecyclerView. It stays null when no list is used, and isDelegateUpNavigation relies on that.
     */
    private AbstractTaskActivitiesAdapter<TaskActivity> taskActivitiesListAdapter;
    /**
     * Refreshed from task.getRunningTaskActivity after loads and creates. When it is non-null, the
     * header shows the running timer and TaskActivityStartButtonOnClickListener refuses to start
     * another activity.
     */
    protected TaskActivity currentRunningActivity = null;
    /**
     * The activity whose details are open; null means the detail view is hidden. Pickers and the
     * note dialog write straight into this object, and it is saved only through the finish button,
     * the unsaved-changes dialog or createOrUpdateTaskActivity.
     */
    protected TaskActivity currentShownActivity = null;
    /**
     * Cleared together with currentShownActivity whenever the details are hidden, the task is
     * closed or a reload broadcast arrives.
     */
    protected TaskActivity currentShownActivityOriginal = null;
    /**
     * Null while a load is pending or just before a reload. initOrReloadTask starts a load only
     * while this is null, so every reload path sets it to null first.
     */
    private Task<TaskActivity> task;
    /**
     * Set by updateActivityEnabledState when checkForLastTask finds another running task that
     * blocks this screen, and read through isAnotherTaskRunning.
     */
    private boolean anotherTaskIsRunning = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. Both duration timers are
     * posted here, so their view updates run on that thread.
     */
    private final Handler timeHandler = new Handler();
    /**
     * Holds at most one timer. Both setRunningActivityTimeAndDate and setDurationTime call
     * stopTimeHandler before making a new one, so the header timer and the detail timer replace
     * each other. onResume reads null as "no timer running".
     */
    private TimeRunnable runnable;
    /**
     * Filled from the subclass in onActivityCreated and used for the detail show, hide and finish
     * animations.
     */
    private TaskViewAnimations<TaskActivity> taskViewAnimations;
    /**
     * Once set, isOverviewToolbarLayoutVisible returns false, so the tall overview toolbar is not
     * used again. It is set when details open with animation or when setToolbarBehaviour takes its
     * collapsed branch.
     */
    private boolean toolbarCollapsed = false;
    /**
     * Reset in onActivityCreated so that, after the views are recreated, the detail field
     * listeners are attached to the new views the next time details are shown.
     */
    private boolean detailsViewInitialized = false;
    /**
     * Appended to every start and end time shown in the details. It stays empty unless the device
     * uses the 24-hour format.
     */
    protected String timePostfix = "";
    private AbstractBaseTaskFragment<TaskActivity, Service>.ReloadTasksReceiver reloadReceiver = new ReloadTasksReceiver();
    /**
     * Keeps onResume from registering the reload receiver again on each resume.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps task, the adapter and the shown and running activities
        // across configuration changes. onActivityCreated then finds task non-null and only
        // rebuilds the view instead of loading again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared base layout is inflated first. Then the subclass header is placed into the
        // start buttons frame and the subclass data extension into the data frame. Both are
        // inflated without attaching to the container and then added by hand, so each ends up
        // inside its own frame.
        View rootView = layoutInflater
                .inflate(R.layout.fragment_task_base, container, false);

        ((FrameLayout) rootView.findViewById(R.id.taskActivityDetailsStartButtonsLayout)).addView(layoutInflater
                .inflate(getHeaderLayoutId(), container, false));

        FrameLayout dataExtensionLayout = ((FrameLayout) rootView.findViewById(R.id.taskActivityDataExtensionLayout));
        dataExtensionLayout.addView(layoutInflater
                .inflate(getTaskActivityDataViewExtensionLayoutId(), container, false));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new instance is made each time the activity is created, so it always refers to the
        // current activity.
        notificationUtils = new NotificationUtils(getActivity());

        // In 12-hour format the postfix is left as it was, which for a new fragment is the empty
        // string.
        if (DateFormat.is24HourFormat(getActivity())) {
            this.timePostfix = " " + getActivity().getString(R.string.text_time_postfix);
        }

        detailsViewInitialized = false;
        taskViewAnimations = getTaskViewAnimations();

        // In list mode the RecyclerView is found, given a fixed size and bound to the adapter, and
        // the adapter is reused if the retained instance already has one. Otherwise the list view
        // is hidden and taskActivitiesListView stays null.
        if (isUseTaskActivitiesList()) {
            taskActivitiesListView = (RecyclerView) getActivity().findViewById(R.id.taskActivityDetailsActivitiesList);
            taskActivitiesListView.setHasFixedSize(true);
            if (taskActivitiesListAdapter == null) {
                taskActivitiesListAdapter = createTaskActivitiesAdapter();
            }
            taskActivitiesListView.setAdapter(taskActivitiesListAdapter);
            taskActivitiesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            getActivity().findViewById(R.id.taskActivityDetailsActivitiesList).setVisibility(View.GONE);
        }

        // The factory gives the switcher full-size ImageViews with centred, unscaled images, which
        // the later setImageResource calls and the running-activity animation fill.
        ImageSwitcher imageSwitcher = (ImageSwitcher) getActivity().findViewById(getStartButtonsLeftImageSwitcherResourceId());
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getActivity());
                myView.setScaleType(ImageView.ScaleType.CENTER);
                myView.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT,
                        ImageSwitcher.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });

        // The triangle under the start buttons takes the toolbar colour, so it matches the toolbar
        // above it.
        getActivity().findViewById(getStartButtonsExtensionLayoutTriangleResourceId())
                .setBackground(new TriangleDrawable(getResources().getColor(getToolbarColorResourceId())));

        getActivity().findViewById(R.id.taskActivityDetailsStartButtonsExtensionLayout)
                .setBackgroundColor(getResources().getColor(getStartButtonsExtensionLayoutBackgroundColorResourceId()));

        // The subclass hook runs after the shared views are set up but before the task is loaded
        // or the view is filled from it.
        initializeOnActivityCreated();

        // A retained instance already holds its task and only redraws. Otherwise the id comes from
        // the intent extras; if it is zero or negative and there is saved state, the saved id is
        // used instead. An id that is still not positive makes the loader create a new, unsaved
        // task.
        if (task == null) {
            int taskId = getActivity().getIntent().getExtras().getInt("de.quamerix.bcare.activities.constants.task_id");
            if (taskId <= 0 && savedInstanceState != null) {
                taskId = savedInstanceState.getInt("de.quamerix.bcare.activities.constants.task_id");
            }
            initOrReloadTask(taskId);
        } else {
            initializeOrUpdateView();
        }
    }

    /**
     * The running-activity banner is hidden before loading; checkForLastTask decides again after
     * the load whether another running task should show it.
     */
    private void initOrReloadTask(int taskId) {
        if (this.task == null) {
            getActivity().findViewById(R.id.taskActivityDetailsRunningActivityLayout).setVisibility(View.GONE);

            LoadTaskAsyncTask loadTask = new LoadTaskAsyncTask();
            loadTask.execute(taskId);
        }
    }

    /**
     * Runs the load in the background and applies the result on the UI thread. With no selected
     * child it returns null, and onPostExecute then changes nothing. A positive id is loaded
     * through the subclass, and the result is replaced by a new unsaved task for the child when
     * nothing is found or its type differs from getTaskType; an id of 0 or -1 gives that new task
     * directly. The subclass hook then runs on the background thread for loaded and new tasks
     * alike.
     */
    private class LoadTaskAsyncTask extends AsyncTask<Integer, Void, Task<TaskActivity>> {
        @Override
        protected Task<TaskActivity> doInBackground(Integer... taskId) {
            Task<TaskActivity> newTask = null;
            int id = taskId[0];

            if (getSelectedChild() != null) {
                if (id > 0) {
                    newTask = loadTask(id);
                    if (newTask == null || newTask.getTaskType() != getTaskType()) {
                        newTask = new Task<TaskActivity>(getSelectedChild().getId(), getTaskType());
                    }
                } else {
                    newTask = new Task<TaskActivity>(getSelectedChild().getId(), getTaskType());
                }

                loadAsyncDataDuringInitOrReloadTask(newTask);
            }

            return newTask;
        }

        @Override
        protected void onPostExecute(Task<TaskActivity> result) {
            // If the fragment was detached while loading, getActivity is null and the result is
            // dropped. Otherwise the task and its running activity are stored before
            // checkForLastTask and the view update read them.
            if (result != null && getActivity() != null) {
                task = result;
                currentRunningActivity = task.getRunningTaskActivity();

                checkForLastTask();
                initializeOrUpdateView();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result on to the superclass unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract ETaskType getTaskType();

    protected abstract Service getTaskService();

    /**
     * Called on the loader's background thread. A null result, or a task of another type, is
     * replaced by a new unsaved task.
     */
    protected abstract Task<TaskActivity> loadTask(int taskId);

    @Override
    public abstract int getToolbarTitleResourceId();

    public abstract int getImageResourceForCompletedActivity(TaskActivity taskActivity);

    public abstract int getImageResourceForRunningActivity(TaskActivity taskActivity);

    public abstract int getStartButtonsLeftImageSwitcherResourceId();

    public abstract int getStartButtonsExtensionLayoutTriangleResourceId();

    protected abstract int getToolbarExtensionTitle();

    protected abstract int getToolbarExtensionImageResource();

    protected abstract int getHeaderLayoutId();

    protected abstract int getStartButtonsExtensionLayoutBackgroundColorResourceId();

    protected abstract int getTaskActivityDataViewExtensionLayoutId();

    /**
     * Called once in onActivityCreated to fill taskViewAnimations, and called again directly
     * wherever the running-activity or duration postfix animations are played.
     */
    protected abstract TaskViewAnimations<TaskActivity> getTaskViewAnimations();

    protected abstract AbstractTaskActivitiesAdapter<TaskActivity> createTaskActivitiesAdapter();

    /**
     * Called at the end of initializeTaskActivityDataView, after the base field listeners are
     * attached, once per view creation.
     */
    protected abstract void initTaskActivityDataViewExtension();

    /**
     * checkForLastTask passes each of the child's running tasks here. Returning true means that
     * task does not block this screen and no banner is shown for it.
     */
    protected abstract boolean isCouldStartNewTask(Task<BaseTaskActivity> task);

    protected void initializeOnActivityCreated() {

    }

    /**
     * Runs on the background thread of LoadTaskAsyncTask, so it must not touch views.
     */
    protected void loadAsyncDataDuringInitOrReloadTask(Task<TaskActivity> task) {

    }

    /**
     * Called from the private initializeOrUpdateView after the base views are set up and before
     * the start button image is updated.
     */
    protected void initializeOrUpdateView(Task<TaskActivity> task) {

    }

    /**
     * Chooses among three layouts. With open details, they are redrawn without animation and the
     * FAB is hidden. In list mode, the list is refreshed and a running activity gets the finish
     * and abort buttons plus the header timer. Without a list, the last activity of the task is
     * opened as details. The running-task notification is removed whenever the screen itself shows
     * a running task.
     */
    private void initializeOrUpdateView() {
        if (currentShownActivity != null) {
            showFinishAndAbortButtonLayout(currentShownActivity);

            showFullTaskActivityData(false);
            getActivity().findViewById(getFABResourceId()).setVisibility(View.INVISIBLE);
        } else {
            if (taskActivitiesListView != null) {
                updateTaskActivitiesListAdapter();
                taskActivitiesListView.setVisibility(View.VISIBLE);

                if (currentRunningActivity != null) {
                    showFinishAndAbortButtonLayout(currentRunningActivity);
                    setRunningActivityTimeAndDate();
                }
            } else {
                if (!task.getTaskActivities().isEmpty()) {
                    currentShownActivity = task.getTaskActivities().get(task.getTaskActivities().size() - 1);

                    showFinishAndAbortButtonLayout(currentShownActivity);

                    showFullTaskActivityData(false);
                    getActivity().findViewById(getFABResourceId()).setVisibility(View.INVISIBLE);
                }
            }

            if (task.isRunning()) {
                notificationUtils.removeRunningTaskNotification(getSelectedChild());
            }
        }

        getActivity().findViewById(R.id.taskActivityDetailsStartButtonsLayout).setVisibility(View.VISIBLE);
        initializeOrUpdateView(task);
        ImageSwitcher imageSwitcher = (ImageSwitcher) getActivity().findViewById(getStartButtonsLeftImageSwitcherResourceId());
        // The running animation is given the switcher after it has a width. Before the first
        // layout pass the width is 0, so a one-shot layout listener, which removes itself, starts
        // it instead.
        if (currentRunningActivity != null) {
            if (imageSwitcher.getWidth() > 0) {
                getTaskViewAnimations().startAnimationForRunningTaskActivity(imageSwitcher,
                        getToolbarColorResourceId(), currentRunningActivity);
            } else {
                imageSwitcher.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageSwitcher.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        getTaskViewAnimations().startAnimationForRunningTaskActivity(imageSwitcher,
                                getToolbarColorResourceId(), currentRunningActivity);
                    }
                });
            }
        } else if (currentShownActivity != null) {
            // With no running activity, an open activity shows its completed image.
            imageSwitcher.setImageResource(getImageResourceForCompletedActivity(currentShownActivity));
        }
    }

    /**
     * The header extension with start time and live duration is shown only in list mode with no
     * details open; in other cases only the finish and abort buttons become visible.
     */
    private void showFinishAndAbortButtonLayout(TaskActivity taskActivity) {
        getActivity().findViewById(R.id.taskActivityDetailsButtonsFinishAbortLayout).setVisibility(View.VISIBLE);

        updateFinishAndAbortButtonOnClickListener(taskActivity);

        if (taskActivitiesListView != null && currentShownActivity == null) {
            View view = getActivity().findViewById(R.id.taskActivityDetailsStartButtonsExtensionLayout);
            view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(getResources().getColor(getStartButtonsExtensionLayoutBackgroundColorResourceId()));
            getActivity().findViewById(getStartButtonsExtensionLayoutTriangleResourceId()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header timer replaces any earlier timer. The start time is cut at its last colon, so
     * "10:15:30" shows as "10:15"; with no running task the string stays empty and the dummy text
     * is shown. The first duration is now, rounded to the second, minus the start: a start at
     * 10:00:00.000 and a now of 10:01:29.6 round to 10:01:30 and give 90,000 ms.
     */
    private void setRunningActivityTimeAndDate() {
        stopTimeHandler();

        String startTime = "";
        TextView startTimeView = ((TextView) getActivity().findViewById(R.id.taskActivityDetailsStartButtonsExtensionStartTime));

        if (task.isRunning()) {
            startTime = DateTimeUtils.getTime(task.getRunningTaskActivity().getStartTime());
        }

        if (startTime.lastIndexOf(":") > 0) {
            startTimeView.setText(startTime.substring(0, startTime.lastIndexOf(":")));
        } else {
            startTimeView.setText(R.string.text_dummy);
        }

        TextView durationTimeView =
                ((TextView) getActivity().findViewById(R.id.taskActivityDetailsStartButtonsExtensionDuration));
        TextView timepostfixView =
                ((TextView) getActivity().findViewById(R.id.taskActivityDetailsStartButtonsExtensionDurationPostfix));

        DateTimeUtils.TimeParts timepParts = DateTimeUtils.getHoursMinutesAndSecondsFromMilliseconds(
                DateUtils.round(Calendar.getInstance(), Calendar.SECOND).getTimeInMillis()
                        - task.getRunningTaskActivity().getStartTime().getTimeInMillis(), getAppCompatActivity());

        durationTimeView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timepParts, false));
        timepostfixView.setText(timepParts.getTimepostfix());

        // The runnable then redraws the header duration every second from the same start time and
        // fades the postfix when its unit changes.
        runnable = new StartButtonsExtensionTimeRunnable(timeHandler, durationTimeView, timepostfixView,
                task.getRunningTaskActivity().getStartTime().getTimeInMillis(), this);

        timeHandler.post(runnable);
    }

    /**
     * removeCallbacks drops any pending post, and stop() prevents a run that has already started
     * from posting itself again. Setting the field to null tells onResume and the other callers
     * that no timer is running.
     */
    private void stopTimeHandler() {
        if (runnable != null) {
            timeHandler.removeCallbacks(runnable);
            runnable.stop();
            runnable = null;
        }
    }

    /**
     * Removes one activity from storage and from the task, and always closes the details
     * afterwards when the activity is found.
     */
    public void deleteTaskActivity(int taskActivityId) {
        // Ids of zero or below only close the details view; nothing is looked up or deleted for
        // them.
        if (taskActivityId <= 0) {
            hideFullTaskActivityData();
        } else {
            TaskActivity result = null;
            // A full scan keeps the last activity with a matching id; an id that is not in the
            // task leaves result null and does nothing.
            for (TaskActivity ta : task.getTaskActivities()) {
                if (ta.getId() == taskActivityId) {
                    result = ta;
                }
            }

            if (result != null) {

                // The running reference is cleared before deleting, so the screen no longer treats
                // the removed activity as running. A failed delete restores it.
                boolean wasRunning = result == currentRunningActivity;
                if (wasRunning) {
                    currentRunningActivity = null;
                }

                // Deleting the only activity deletes the whole task. A task that was never stored
                // is just dropped, and a stored one is deleted through ServiceTask. In both cases
                // task is set to null before initOrReloadTask(-1), because that method loads only
                // while task is null and -1 creates a new, empty unsaved task.
                if (task.getTaskActivities().size() == 1) {
                    if (!(task.getId() > 0)) {
                        task = null;
                        initOrReloadTask(-1);
                        postDeleteTask(result);
                    } else if (new ServiceTask(getActivity()).deleteTask(((Task<?>) task).getId())) {
                        task = null;
                        initOrReloadTask(-1);
                        postDeleteTask(result);
                    } else {
                        if (wasRunning) {
                            currentRunningActivity = result;
                        }
                        Toast.makeText(getActivity(), R.string.error_delete_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (taskActivityId < 0) {
                        List<TaskActivity> taskActivities = task.getTaskActivities();
                        for (int i = 0; i < taskActivities.size(); i++) {
                            if (taskActivities.get(i).getId() == taskActivityId) {
                                taskActivities.remove(i);
                                break;
                            }
                        }
                        postDeleteTask(result);

                    } else {
                        // A stored activity is deleted first and removed from the in-memory task
                        // only when storage reports success, so the list never drops an entry that
                        // is still stored.
                        if (!getTaskService().delete(taskActivityId)) {
                            if (wasRunning) {
                                currentRunningActivity = result;
                            }
                            Toast
                                    .makeText(getActivity(), R.string.error_delete_failed,
                                            Toast.LENGTH_SHORT).show();
                        } else {
                            ((Task<BaseTaskActivity>) task).removeTaskActivity(result);
                            postDeleteTask(result);
                        }
                    }
                }
                // Runs after success and after failure alike, so the details close and the list is
                // refreshed either way.
                hideFullTaskActivityData();
            }
        }
    }

    /**
     * Hook called after an activity or its whole task has been removed, with the removed activity.
     */
    protected void postDeleteTask(TaskActivity taskActivity) {

    }

    /**
     * Hook called at the end of createOrUpdateTaskActivity for an activity that was just created.
     */
    protected void postCreateTaskActivity(TaskActivity taskActivity) {

    }

    /**
     * Final and empty: this screen stays with the child it was opened for, and
     * isChildSelectionEnabled turns the selection off.
     */
    @Override
    public final void updateChildSelectionChanged(Child selectedChild) {

    }

    @Override
    public boolean isChildSelectionEnabled() {
        return false;
    }

    /**
     * Timers were stopped in onPause and are restarted here. With open details, a running activity
     * without a timer gets its live duration back. Without details, a running task gets the header
     * timer, and the banner for other running tasks is checked again, since they may have changed
     * while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (task != null) {
            if (currentShownActivity != null) {
                if (currentShownActivity.isRunning() && runnable == null) {
                    setDurationTime(currentShownActivity);
                }
            } else {
                if (currentShownActivity == null && task.isRunning()) {
                    setRunningActivityTimeAndDate();
                }
                checkForLastTask();
            }
        }

        // The receiver is registered once, on the first resume, and stays registered until
        // onDestroy.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver,
                    new IntentFilter("de.quamerix.bcare.intent_action_reload_tasks"));
            receiverRegistered = true;
        }
    }

    /**
     * Listens for the local reload action sent with a task id extra. A missing extra reads as 0
     * and is ignored.
     */
    public class ReloadTasksReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int taskId = intent.getIntExtra("de.quamerix.bcare.activities.constants.task_id", 0);
            // Broadcasts without a positive task id are ignored, and so is one that arrives while
            // the task is still loading. A reload clears all detail state and loads the screen's
            // own task anew, with the activity stopped in the meantime.
            if (intent.getAction().equals("de.quamerix.bcare.intent_action_reload_tasks") && taskId > 0 && task != null) {
                currentRunningActivity = null;
                currentShownActivity = null;
                currentShownActivityOriginal = null;
                // The list is not refreshed here, since task is about to be replaced and the load
                // refreshes the view.
                hideFullTaskActivityData(false);
                // The screen reloads its own task id rather than the id carried by the broadcast.
                int ownTaskId = task.getId();
                task = null;
                initOrReloadTask(ownTaskId);
            }
        }
    }

    /**
     * Called from every onPause, so widgets are refreshed after each visit to this screen.
     */
    private void updateAllWidgets() {
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
        // Implicit broadcasts no longer reach manifest receivers (API 26+), so the app's own
        // package is named.
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    /**
     * Timers stop while the screen is not visible. A running task then gets a notification unless
     * the SHOW_RUNNING_TASK_NOTIFICATION preference, which defaults to true, is off.
     * initializeOrUpdateView removes it again when the screen shows the running task.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopTimeHandler();

        if (task != null && task.isRunning()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (task != null
                    && preferences.getBoolean("SHOW_RUNNING_TASK_NOTIFICATION", true)) {
                notificationUtils.showRunningTaskNotification(task,
                        getSelectedChild(),
                        getNotificationTaskActivityContentName());
            }
        }

        updateAllWidgets();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while getActivity still returns the
        // activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    /**
     * In the overview state the toolbar layout is set to 210 dp, converted to pixels with the
     * display density (on a density of 2.0 that is 420 px), and the extension title and image
     * replace the normal title. Otherwise the toolbar is marked collapsed, so it stays collapsed
     * from then on, and only the normal title is shown.
     */
    @Override
    protected void setToolbarBehaviour(final Toolbar toolbar) {
        TextSwitcher titleView = ((TextSwitcher) toolbar.findViewById(R.id.toolbarTitle));
        TextView titleExtensionView = ((TextView) toolbar.findViewById(R.id.toolbarExtensionTitle));
        ImageView imageExtensionView = ((ImageView) toolbar.findViewById(R.id.toolbarExtensionImage));

        if (isOverviewToolbarLayoutVisible()) {
            toolbar.findViewById(R.id.toolbarCompleteLayout).setLayoutParams(
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            210, getActivity().getResources().getDisplayMetrics())));

            titleView.setVisibility(View.INVISIBLE);
            titleExtensionView.setVisibility(View.VISIBLE);
            titleExtensionView.setText(getToolbarExtensionTitle());
            imageExtensionView.setVisibility(View.VISIBLE);
            imageExtensionView.setImageResource(getToolbarExtensionImageResource());
        } else {
            toolbarCollapsed = true;

            titleView.setVisibility(View.VISIBLE);
            titleExtensionView.setVisibility(View.GONE);
            imageExtensionView.setVisibility(View.GONE);
        }
    }

    protected boolean isOverviewToolbarLayoutVisible() {
        // The tall overview toolbar is shown only in portrait and only before anything has
        // collapsed it.
        return !toolbarCollapsed && !isLandscapeMode();
    }

    /**
     * Compares the display width with its height, so a square display counts as landscape.
     */
    private boolean isLandscapeMode() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x >= size.y;
    }

    /**
     * Single-activity mode by default; subclasses return true to get the activity list.
     */
    public boolean isUseTaskActivitiesList() {
        return false;
    }

    public int getFABResourceId() {
        return R.id.taskActivityDetailsAddFABMenu;
    }

    /**
     * Public entry point that opens the details with the show animation.
     */
    public void showFullTaskActivityData() {
        showFullTaskActivityData(true);
    }

    protected void updateFullTaskActivityData() {
        updateFullTaskActivityData(false);
    }

    /**
     * The finish animation, when asked for, plays first, then the detail fields are redrawn
     * without the show animation.
     */
    private void updateFullTaskActivityData(boolean playFinishActivityAnimation) {
        if (playFinishActivityAnimation) {
            taskViewAnimations.playActivityFinishedAnimation(currentShownActivity);
        }
        showFullTaskActivityData(false);
    }

    /**
     * Displays a task activity
     */
    private void showFullTaskActivityData(boolean initAnimations) {
        // Does nothing when no activity is shown. Field listeners are attached the first time
        // only. The animated reveal also collapses the toolbar; otherwise the details are made
        // visible at once. The start image switcher is disabled while details are open, and
        // hideFullTaskActivityData enables it again when no activity is running.
        if (currentShownActivity != null) {

            if (!detailsViewInitialized) {
                initializeTaskActivityDataView();
            }

            if (initAnimations) {
                taskViewAnimations.playShowDetailAnimation(currentShownActivity);
                toolbarCollapsed = true;
            } else {
                getActivity().findViewById(R.id.taskActivityDetailsMainDetailsLayout).setVisibility(View.VISIBLE);
            }

            getActivity().findViewById(getStartButtonsLeftImageSwitcherResourceId()).setEnabled(false);

            EditText startTimeView = ((EditText) getActivity().findViewById(R.id.taskActivityDataStartTime));
            startTimeView.setText(DateTimeUtils.getTime(currentShownActivity.getStartTime()) + timePostfix);

            EditText startDateView = ((EditText) getActivity().findViewById(R.id.taskActivityDataStartDate));
            startDateView.setText(DateTimeUtils.getDate(currentShownActivity.getStartTime()));

            EditText endDateView = ((EditText) getActivity().findViewById(R.id.taskActivityDataEndDate));
            // An activity that has not ended shows an empty end date and, below, the pending text
            // in the active colour instead of an end time.
            if (currentShownActivity.getEndTime() != null) {
                endDateView.setText(DateTimeUtils.getDate(currentShownActivity.getEndTime()));
            } else {
                endDateView.setText("");
            }

            EditText endTimeView = ((EditText) getActivity().findViewById(R.id.taskActivityDataEndTime));
            if (currentShownActivity.getEndTime() != null) {
                Calendar endTime = DateTimeUtils.getCurrentTime();
                endTime.setTimeInMillis(currentShownActivity.getEndTime().getTimeInMillis());

                endTime.get(Calendar.HOUR_OF_DAY);
                endTime.set(Calendar.MONTH, 0);
                endTime.set(Calendar.DAY_OF_MONTH, 0);

                endTimeView.setTextColor(getResources().getColor(R.color.color_data_text_entry));
                endTimeView.setText(DateTimeUtils.getTime(endTime) + timePostfix);
            } else {
                endTimeView.setTextColor(getResources().getColor(R.color.color_activity_active));
                endTimeView.setText(R.string.text_time_pending);
            }

            // For an activity without an end this also starts the live duration timer, which
            // replaces the header timer.
            setDurationTime(currentShownActivity);

            EditText noteEditView = ((EditText) getActivity().findViewById(R.id.taskActivityDataNoteEdit));
            noteEditView.setText(currentShownActivity.getNote());

            showTaskActivityExtensionData(currentShownActivity);
            // Rebinds the finish and abort buttons to the shown activity, so they act on it rather
            // than on the running one.
            updateFinishAndAbortButtonOnClickListener(currentShownActivity);
        }
    }

    /**
     * Any timer is stopped first. An activity without an end shows now minus start in the active
     * colour and gets a live timer; an ended one shows end minus start, so a start at 09:00 and an
     * end at 10:30 give 5,400,000 ms. The first live value uses the current time unrounded; later
     * ticks of TimeRunnable round to the second.
     */
    private void setDurationTime(final TaskActivity taskActivity) {
        TextView durationView = ((TextView) getActivity().findViewById(R.id.taskActivityDataDuration));

        stopTimeHandler();

        if (taskActivity.getEndTime() == null) {
            durationView.setTextColor(getResources().getColor(R.color.color_activity_active));
            DateTimeUtils.TimeParts timeParts = DateTimeUtils.getHoursMinutesAndSecondsFromMilliseconds(Calendar.getInstance()
                    .getTimeInMillis()
                    - taskActivity.getStartTime().getTimeInMillis(), getAppCompatActivity());

            startTimeHandlerForCurrentShownTaskActivity(durationView, timeParts);

            durationView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timeParts, true));
        } else {
            durationView.setTextColor(getResources().getColor(R.color.color_data_text_entry));
            DateTimeUtils.TimeParts timeParts = DateTimeUtils.getHoursMinutesAndSecondsFromMilliseconds(taskActivity.getEndTime()
                    .getTimeInMillis()
                    - taskActivity.getStartTime().getTimeInMillis(), getAppCompatActivity());

            durationView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timeParts, true));
        }
    }

    /**
     * The timer counts from the start of currentShownActivity as it is now and begins with the
     * postfix of the first computed value, so a later start change needs a new timer, which
     * setDurationTime provides.
     */
    private void startTimeHandlerForCurrentShownTaskActivity(TextView durationView, DateTimeUtils.TimeParts timeParts) {
        durationView.setTextColor(getResources().getColor(R.color.color_activity_active));

        runnable = new TimeRunnable(timeHandler, durationView, timeParts.getTimepostfix(),
                currentShownActivity.getStartTime().getTimeInMillis(), this);

        timeHandler.post(runnable);
    }

    /**
     * The flag is set first, so these listeners are attached only once per view creation. Each
     * picker or dialog gets this fragment as its target and reports back through setStartTime,
     * setStartDate, setEndDate, setEndTime, setDuration or setTaskActivityNote.
     */
    private void initializeTaskActivityDataView() {
        detailsViewInitialized = true;

        ((EditText) getActivity().findViewById(R.id.taskActivityDataStartTime))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View editView) {
                        // The time picker opens on the current start hour and minute.
                        if (currentShownActivity != null) {
                            TaskActivityTimePickerFragmentDialog timePicker = new TaskActivityTimePickerFragmentDialog();
                            timePicker.setFieldType(AbstractTaskTimePickerFragmentDialog.START_TIME);
                            Calendar startTime = currentShownActivity.getStartTime();
                            timePicker.setDefaultHour(startTime.get(Calendar.HOUR_OF_DAY));
                            timePicker.setDefaultMinute(startTime.get(Calendar.MINUTE));
                            timePicker.show(AbstractBaseTaskFragment.this);
                        }
                    }
                });

        ((EditText) getActivity().findViewById(R.id.taskActivityDataStartDate))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View editView) {
                        // Dates before the selected child's birthday cannot be picked, and the
                        // picker opens on the current start.
                        TaskActivityDatePickerFragmentDialog datePicker = new TaskActivityDatePickerFragmentDialog();
                        datePicker.setFieldType(TaskActivityDatePickerFragmentDialog.START_DATE);
                        datePicker.setMinimumDate(getSelectedChild().getBirthday().getTimeInMillis());
                        datePicker.setDefaultDate(currentShownActivity.getStartTime());
                        datePicker.show(AbstractBaseTaskFragment.this);
                    }
                });

        ((EditText) getActivity().findViewById(R.id.taskActivityDataEndDate))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View editView) {
                        // End date, end time and duration can be edited only after the activity
                        // has an end; an open activity ignores the tap.
                        if (currentShownActivity != null && currentShownActivity.getEndTime() != null) {
                            TaskActivityDatePickerFragmentDialog datePicker = new TaskActivityDatePickerFragmentDialog();
                            datePicker.setFieldType(TaskActivityDatePickerFragmentDialog.END_DATE);
                            datePicker.setMinimumDate(getSelectedChild().getBirthday().getTimeInMillis());
                            datePicker.setDefaultDate(currentShownActivity.getEndTime());
                            datePicker.show(AbstractBaseTaskFragment.this);
                        }
                    }
                });

        ((EditText) getActivity().findViewById(R.id.taskActivityDataEndTime))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View editView) {
                        if (currentShownActivity != null && currentShownActivity.getEndTime() != null) {
                            TaskActivityTimePickerFragmentDialog timePicker = new TaskActivityTimePickerFragmentDialog();
                            timePicker.setFieldType(AbstractTaskTimePickerFragmentDialog.END_TIME);
                            Calendar endTime = currentShownActivity.getEndTime();
                            if (endTime == null) {
                                endTime = DateTimeUtils.getCurrentTime();
                            }
                            timePicker.setDefaultHour(endTime.get(Calendar.HOUR_OF_DAY));
                            timePicker.setDefaultMinute(endTime.get(Calendar.MINUTE));
                            timePicker.show(AbstractBaseTaskFragment.this);
                        }
                    }
                });

        ((TextView) getActivity().findViewById(R.id.taskActivityDataDuration))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View editView) {
                        if (currentShownActivity != null && currentShownActivity.getEndTime() != null) {
                            TaskActivityTimePickerFragmentDialog timePicker = new TaskActivityTimePickerFragmentDialog();
                            timePicker.setFieldType(AbstractTaskTimePickerFragmentDialog.DURATION);
                            long durationInMillis = currentShownActivity.getEndTime().getTimeInMillis()
                                    - currentShownActivity.getStartTime().getTimeInMillis();
                            // The picker is preset with the duration's hours and minutes, in any
                            // time zone.
                            timePicker.setDefaultHour((int) (durationInMillis / (60 * 60 * 1000)));
                            // For 5,400,000 ms the preset is hour 5,400,000 / 3,600,000 = 1 and
                            // minute 90 % 60 = 30. Hours are not wrapped, so a duration of 26
                            // hours presets 26.
                            timePicker.setDefaultMinute((int) (durationInMillis / (60 * 1000) % 60));
                            timePicker.show(AbstractBaseTaskFragment.this);
                        }
                    }
                });

        ((EditText) getActivity().findViewById(R.id.taskActivityDataNoteEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View editView) {
                // The note dialog opens with the current note, or with an empty text when there is
                // none.
                if (currentShownActivity != null) {
                    NoteInputDialog noteInputDialog = new NoteInputDialog();
                    noteInputDialog
                            .setCurrentValue(currentShownActivity.getNote() != null ? currentShownActivity.getNote() : "");

                    noteInputDialog.show(AbstractBaseTaskFragment.this);

                }
            }
        });

        // Subclass listeners are attached after the base ones, so they can add to or replace them.
        initTaskActivityDataViewExtension();
    }

    /**
     * Date picker whose field type, one of the two view ids below, tells onDateSet whether the
     * picked date is the start or the end. Any other value is ignored. Results go to the target
     * fragment, which must be an AbstractBaseTaskFragment.
     */
    public static class TaskActivityDatePickerFragmentDialog extends AbstractDatePickerFragmentDialog {
        public static final int START_DATE = R.id.taskActivityDataStartDate;
        public static final int END_DATE = R.id.taskActivityDataEndDate;

        public static final String FIELD_TYPE = "de.quamerix.bcare.dialogs.DatePickerFragmentDialog.DATE_TYPE";

        @Override
        public void onDateSet(Calendar date) {
            if (getArguments().getInt(FIELD_TYPE) == START_DATE) {
                onStartDateSet(date);
            } else if (getArguments().getInt(FIELD_TYPE) == END_DATE) {
                onEndDateSet(date);
            }
        }

        public void onStartDateSet(Calendar date) {
            ((AbstractBaseTaskFragment<?, ?>) getTargetFragment()).setStartDate(date);
        }

        public void onEndDateSet(Calendar date) {
            ((AbstractBaseTaskFragment<?, ?>) getTargetFragment()).setEndDate(date);
        }

        /**
         * Defines the field which sends the update results to the target activity.
         * 
         * @param fieldType
         *            use {@link TaskActivityDatePickerFragmentDialog#START_DATE} or {@link TaskActivityDatePickerFragmentDialog#END_DATE}
         */
        public void setFieldType(int fieldType) {
            // onDateSet reads this value back via getArguments.
            getBundle().putInt(FIELD_TYPE, fieldType);
        }
    }

    /**
     * Time picker that forwards start time, end time or duration to the target fragment, which
     * must be an AbstractBaseTaskFragment.
     */
    public static class TaskActivityTimePickerFragmentDialog extends AbstractTaskTimePickerFragmentDialog {

        @Override
        public void onStartTimeSet(int hour, int minute) {
            ((AbstractBaseTaskFragment<?, ?>) getTargetFragment()).setStartTime(hour, minute);
        }

        /**
         * The seconds from the picker are dropped, so the end time is always set with second 0.
         */
        @Override
        public void onEndTimeSet(int hour, int minute, int second) {
            ((AbstractBaseTaskFragment<?, ?>) getTargetFragment()).setEndTime(hour, minute, 0);
        }

        @Override
        public void onDurationSet(int hours, int minutes) {
            ((AbstractBaseTaskFragment<?, ?>) getTargetFragment()).setDuration(hours, minutes);
        }
    }

    /**
     * Shown by doUpNavigation when open details are changed or unsaved. Yes saves the shown
     * activity and No discards it; both then close the details in list mode or leave the screen
     * otherwise.
     */
    public static class UnsavedTaskActivityChangesDialog extends AbstractYesNoDialog {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setTitleResourceId(R.string.dialog_attention_title);
            setMessage(R.string.dialog_unsaved_changes);
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbstractBaseTaskFragment<?, ?> fragment = (AbstractBaseTaskFragment<?, ?>) getTargetFragment();

                    fragment.saveCurrentShownTaskActivity();

                    if (fragment.isUseTaskActivitiesList()) {
                        fragment.hideFullTaskActivityData();
                    } else {
                        fragment.closeCompleteTask();
                    }

                    dialog.dismiss();
                }
            };
        }

        @Override
        protected View.OnClickListener getCancelButtonOnClickListener(final Dialog dialog) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbstractBaseTaskFragment<?, ?> fragment = (AbstractBaseTaskFragment<?, ?>) getTargetFragment();

                    if (fragment.isUseTaskActivitiesList()) {
                        fragment.hideFullTaskActivityData();
                    } else {
                        fragment.closeCompleteTask();
                    }

                    dialog.dismiss();
                }
            };
        }
    }

    /**
     * Multi-line text dialog that hands the confirmed text to setTaskActivityNote of its target
     * fragment.
     */
    public static class NoteInputDialog extends TextInputDialog {
        @Override
        protected int getTitle() {
            return R.string.dialog_title_note;
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(Dialog dialog) {
            return new TextInputDialog.TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String currentTextValue) {
                    ((AbstractBaseTaskFragment<?, ?>) getTargetFragment()).setTaskActivityNote(currentTextValue);
                    return true;
                }
            };
        }

        @Override
        protected boolean isMultiLineDialog() {
            return true;
        }
    }

    /**
     * Hook called while showing details, so subclasses can fill their extension fields from the
     * activity.
     */
    protected void showTaskActivityExtensionData(TaskActivity taskActivity) {

    }

    /**
     * Marks the activity changed and enables both buttons, so the change can be saved with finish
     * or dropped with abort.
     */
    protected void onActivityChanged(TaskActivity taskAcitivity) {
        taskAcitivity.setChanged(true);

        getView().findViewById(R.id.taskActivityDetailsButtonFinish).setEnabled(true);
        getView().findViewById(R.id.taskActivityDetailsButtonAbort).setEnabled(true);
    }

    /**
     * Saves the ended activity and removes the running-task notification, since nothing runs any
     * more.
     */
    protected void onActivityEnded(TaskActivity taskActivity) {
        createOrUpdateTaskActivity(taskActivity);
        notificationUtils.removeRunningTaskNotification(getSelectedChild());
    }

    /**
     * Finish is enabled for a changed activity, for one without an end and for an unsaved one with
     * a negative id. A stored, ended, unchanged activity therefore gets a disabled finish button.
     */
    protected void updateFinishAndAbortButtonOnClickListener(final TaskActivity taskActivity) {
        View finishButton = getView().findViewById(R.id.taskActivityDetailsButtonFinish);
        finishButton.setEnabled(taskActivity.isChanged());
        if (taskActivity.getEndTime() == null) {
            finishButton.setEnabled(true);
        } else if (taskActivity.getId() < 0) {
            finishButton.setEnabled(true);
        }

        // finish button on click listener
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored running activity is ended now: its end is set, shown details take the
                // same end through setEndDate, and onActivityEnded saves it. The running reference
                // is then cleared. With no details open, a clone is shown so that edits do not
                // touch the instance in the task; open details are redrawn with the finish
                // animation.
                if (taskActivity.getId() > 0 && taskActivity.isRunning()) {
                    boolean playAnimation = false;
                    if (taskActivity.getEndTime() == null) {
                        Calendar endTime = DateTimeUtils.getCurrentTime();
                        // An end not after the start is set one second after it, so the finished
                        // activity always has an end after its start. For example, a start at
                        // 10:00:00.6 is rounded to 10:00:01 and a finish at 10:00:00.9, cut to
                        // 10:00:00, gives end 10:00:02 instead of a negative duration.
                        if (!endTime.after(taskActivity.getStartTime())) {
                            endTime.setTimeInMillis(taskActivity.getStartTime().getTimeInMillis() + 1000);
                        }
                        taskActivity.setEndTime(endTime);
                        playAnimation = true;
                        AbstractBaseTaskFragment.this.setEndDate(endTime);
                        onActivityEnded(taskActivity);
                    }

                    currentRunningActivity = null;

                    if (currentShownActivity == null) {
                        currentShownActivity = BaseTaskActivity.cloneActivity(taskActivity);
                        showFullTaskActivityData();
                    } else {
                        updateFullTaskActivityData(playAnimation);
                    }
                } else {
                    // Otherwise the shown activity is saved. An activity that had no positive id
                    // is added to the task, while a stored one has its task entry with the same id
                    // replaced by the shown object. The shown activity then becomes a fresh clone,
                    // so later edits do not alter the entry now held by the task.
                    int oldTaskActivityId = taskActivity.getId();

                    createOrUpdateTaskActivity(currentShownActivity);

                    if (oldTaskActivityId <= 0) {
                        task.addTaskActivity(taskActivity);
                    } else if (task != null) {
                        for (TaskActivity ta : task.getTaskActivities()) {
                            if (ta.getId() == currentShownActivity.getId()) {
                                task.removeTaskActivity(ta);
                                task.addTaskActivity(currentShownActivity);
                                break;
                            }
                        }
                    }

                    currentShownActivity = BaseTaskActivity.cloneActivity(currentShownActivity);

                    updateFullTaskActivityData();
                }
            }

        });

        // abort button on click listener
        ((Button) getView().findViewById(R.id.taskActivityDetailsButtonAbort))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteTaskActivityYesNoDialog deleteDialog = new DeleteTaskActivityYesNoDialog();
                        deleteDialog.setTitleResourceId(R.string.dialog_attention_title);
                        deleteDialog.setMessage(taskActivity.isRunning() ? R.string.dialog_cancel_task_activity
                                : R.string.dialog_delete_task_activity);
                        deleteDialog.setTaskActivityId(taskActivity.getId());
                        deleteDialog.show(AbstractBaseTaskFragment.this);
                    }
                });
    }

    /**
     * The header timer and the detail timer share one runnable field, so with a running activity
     * the header timer is restarted here. Without one, the start image switcher is enabled again.
     * Open details refresh a changed list row, animate out and rebind the buttons to the running
     * activity; without details only the finish and abort buttons are hidden. The list is reloaded
     * only when asked.
     */
    protected void hideFullTaskActivityData(boolean updateTaskActivitiesList) {
        if (currentRunningActivity != null) {
            setRunningActivityTimeAndDate();
        } else {
            getActivity().findViewById(getStartButtonsLeftImageSwitcherResourceId()).setEnabled(true);
        }

        if (currentShownActivity != null) {
            if (taskActivitiesListView != null && currentShownActivity.isChanged()) {
                taskActivitiesListAdapter.notifyDataSetChanged();
            }

            taskViewAnimations.playHideDetailAnimation(currentShownActivity);
            if (currentRunningActivity != null) {
                updateFinishAndAbortButtonOnClickListener(currentRunningActivity);
            }
            currentShownActivity = null;
            currentShownActivityOriginal = null;

        } else {
            taskViewAnimations.playHideFinishAndAbortButton(null);
        }

        if (updateTaskActivitiesList && taskActivitiesListView != null) {
            updateTaskActivitiesListAdapter();
        }
    }

    public void hideFullTaskActivityData() {
        hideFullTaskActivityData(true);
    }

    /**
     * Acts only in single-activity mode. It calls the superclass navigation directly, skipping
     * this class's doUpNavigation and its unsaved-changes check.
     */
    public void closeCompleteTask() {
        if (taskActivitiesListView == null) {
            currentShownActivity = null;
            currentShownActivityOriginal = null;

            super.doUpNavigation(false);
        }
    }

    protected AbstractTaskActivitiesAdapter<TaskActivity> getTaskActivitiesListAdapter() {
        return taskActivitiesListAdapter;
    }

    /**
     * TaskTimeUtils builds the new start from the picked date and the current start and end. Null
     * means the date is refused, and an equal start changes nothing. A running activity is saved
     * at once; an ended one waits for finish or for the unsaved-changes dialog.
     */
    protected void setStartDate(Calendar date) {
        if (currentShownActivity != null) {
            Calendar newStartTime = TaskTimeUtils.processStartDate(date,
                    currentShownActivity.getStartTime(),
                    currentShownActivity.getEndTime());

            if (newStartTime != null && !currentShownActivity.getStartTime().equals(newStartTime)) {
                currentShownActivity.setStartTime(newStartTime);
                currentShownActivity.setChanged(true);
                onActivityChanged(currentShownActivity);

                ((EditText) getActivity().findViewById(R.id.taskActivityDataStartDate)).setText(DateTimeUtils.getDate(date));

                setDurationTime(currentShownActivity);

                if (currentShownActivity.isRunning()) {
                    createOrUpdateTaskActivity(currentShownActivity);
                }
            }
        }
    }

    /**
     * Same flow as setStartDate, for a picked hour and minute; the text shows the stored start
     * plus the time postfix.
     */
    protected void setStartTime(int hour, int minute) {
        if (currentShownActivity != null) {
            Calendar newStartTime = TaskTimeUtils.processStartTime(hour, minute,
                    currentShownActivity.getStartTime(),
                    currentShownActivity.getEndTime());

            if (newStartTime != null && !currentShownActivity.getStartTime().equals(newStartTime)) {
                currentShownActivity.setStartTime(newStartTime);
                currentShownActivity.setChanged(true);
                onActivityChanged(currentShownActivity);

                ((EditText) getActivity().findViewById(R.id.taskActivityDataStartTime))
                        .setText(DateTimeUtils.getTime(currentShownActivity.getStartTime()) + timePostfix);

                setDurationTime(currentShownActivity);

                if (currentShownActivity.isRunning()) {
                    createOrUpdateTaskActivity(currentShownActivity);
                }
            }
        }
    }

    /**
     * The new end comes from TaskTimeUtils and is compared with the current end. The date and time
     * fields show the picked date as passed in, and the duration field is recomputed as end minus
     * start. Nothing is saved here.
     */
    protected void setEndDate(Calendar date) {
        if (currentShownActivity != null) {
            Calendar newEndTime = TaskTimeUtils.processEndDate(date,
                    currentShownActivity.getStartTime(),
                    currentShownActivity.getEndTime());

            if (newEndTime != null && !currentShownActivity.getEndTime().equals(newEndTime)) {
                currentShownActivity.setEndTime(newEndTime);
                currentShownActivity.setChanged(true);
                onActivityChanged(currentShownActivity);

                ((EditText) getActivity().findViewById(R.id.taskActivityDataEndDate)).setText(DateTimeUtils.getDate(date));
                ((EditText) getActivity().findViewById(R.id.taskActivityDataEndTime)).setText(DateTimeUtils
                        .getTime(date) + timePostfix);

                updateDuration(currentShownActivity.getEndTime().getTimeInMillis()
                        - currentShownActivity.getStartTime().getTimeInMillis());
            }
        }
    }

    /**
     * Same flow as setEndDate, with hour, minute and second; both fields are filled from the
     * stored new end.
     */
    protected void setEndTime(int hour, int minute, int second) {
        if (currentShownActivity != null) {
            Calendar newEndTime = TaskTimeUtils.processEndTime(hour, minute, second,
                    currentShownActivity.getStartTime(),
                    currentShownActivity.getEndTime());

            if (newEndTime != null && !currentShownActivity.getEndTime().equals(newEndTime)) {
                currentShownActivity.setEndTime(newEndTime);
                currentShownActivity.setChanged(true);
                onActivityChanged(currentShownActivity);

                ((EditText) getActivity().findViewById(R.id.taskActivityDataEndTime))
                        .setText(DateTimeUtils.getTime(currentShownActivity.getEndTime()) + timePostfix);
                ((EditText) getActivity().findViewById(R.id.taskActivityDataEndDate))
                        .setText(DateTimeUtils.getDate(currentShownActivity.getEndTime()));

                updateDuration(currentShownActivity.getEndTime().getTimeInMillis()
                        - currentShownActivity.getStartTime().getTimeInMillis());
            }
        }
    }

    /**
     * The new end is the start plus the picked hours and minutes, as built by TaskTimeUtils. It
     * applies only to an activity that has already ended, and only when the picked length differs
     * from end minus start: 1 h 30 min is 5,400,000 ms, so an activity that already lasts
     * 5,400,000 ms stays unchanged.
     */
    protected void setDuration(int hour, int minute) {
        if (currentShownActivity != null) {
            Calendar newEndTime = TaskTimeUtils.processDuration(hour, minute, currentShownActivity.getStartTime());

            if (newEndTime != null && currentShownActivity.getEndTime() != null) {
                long duration =
                        currentShownActivity.getEndTime().getTimeInMillis() - currentShownActivity.getStartTime().getTimeInMillis();
                long selectedDuration = TaskTimeUtils.getDurationInMillis(hour, minute);

                if (duration != selectedDuration) {
                    EditText durationView = ((EditText) getActivity().findViewById(R.id.taskActivityDataDuration));

                    currentShownActivity.setChanged(true);
                    onActivityChanged(currentShownActivity);

                    durationView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(DateTimeUtils
                            .getHoursMinutesAndSecondsFromMilliseconds(selectedDuration,
                                    getActivity()), true));

                    currentShownActivity.setEndTime(newEndTime);

                    ((EditText) getActivity().findViewById(R.id.taskActivityDataEndDate)).setText(DateTimeUtils
                            .getDate(currentShownActivity.getEndTime()));
                    ((EditText) getActivity().findViewById(R.id.taskActivityDataEndTime))
                            .setText(DateTimeUtils.getTime(currentShownActivity.getEndTime()) + timePostfix);
                }
            }
        }
    }

    /**
     * Writes the duration, formatted with seconds, into the duration field.
     */
    protected int[] updateDuration(long durationInMillis) {
        DateTimeUtils.TimeParts durationTimeparts = DateTimeUtils
                .getHoursMinutesAndSecondsFromMilliseconds(durationInMillis, getActivity());

        int[] durationParts = new int[] { 0, 0, 0 };

        ((EditText) getActivity().findViewById(R.id.taskActivityDataDuration)).setText(DateTimeUtils
                .getHoursMinutesAndSecondsFromTimeParts(durationTimeparts, true));

        return durationParts;
    }

    /**
     * The banner is hidden first. Then each running task of the child is checked: one the subclass
     * allows is skipped, and any other shows the banner through updateActivityEnabledState.
     * Reaching this task itself hides the banner again and ends the loop, so a blocking task
     * listed before it does not leave the banner visible.
     */
    public void checkForLastTask() {
        if (task != null) {
            View activeTaskLayout = getActivity().findViewById(R.id.taskActivityDetailsRunningActivityLayout);

            if (task != null && activeTaskLayout != null) {
                activeTaskLayout.setVisibility(View.GONE);

                ServiceTask service = new ServiceTask(getActivity());
                List<Task<BaseTaskActivity>> activeTasks = service.getCurrentRunningTasks(getSelectedChild().getId());

                for (Task<BaseTaskActivity> runningTask : activeTasks) {
                    if (task.equals(runningTask) || isCouldStartNewTask(runningTask)) {
                        if (task.equals(runningTask)) {
                            activeTaskLayout.setVisibility(View.GONE);
                            break;
                        }
                    } else {
                        updateActivityEnabledState(task, runningTask);
                    }
                }
            }
        }
    }

    /**
     * Shows the banner for a running task and sets the go-to button to open that task's screen
     * with its type, the child and its id. The text uses one message for a running task of another
     * type and another for the same type, with {1} replaced by the type name, and is parsed as
     * HTML.
     */
    protected void updateActivityEnabledState(Task<TaskActivity> currentTask, final Task<BaseTaskActivity> runningTask) {
        getActivity().findViewById(R.id.taskActivityDetailsRunningActivityLayout).setVisibility(View.VISIBLE);

        anotherTaskIsRunning = true;

        getActivity().findViewById(R.id.taskActivityDetailsRunningActivityGoToButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationService.navigateFrom(AbstractBaseTaskFragment.this).to(NavigationTo.mainTaskActivity())
                                .add(NavigationParameter.taskType(runningTask.getTaskType()))
                                .add(NavigationParameter.childId(getSelectedChild().getId()))
                                .add(NavigationParameter.taskId(runningTask.getId()))
                                .go();
                    }
                });

        TextView textView = (TextView) getActivity().findViewById(R.id.taskActivityDetailsRunningActivityText);

        if (runningTask.getTaskType() != currentTask.getTaskType()) {
            textView.setText(Html.fromHtml(getActivity()
                    .getString(R.string.text_another_task_running)
                    .replace("{1}", getActivity().getString(runningTask.getTaskType().getResourceId()))));
        } else {
            textView.setText(Html.fromHtml(getActivity()
                    .getString(R.string.text_another_task_activity_running)
                    .replace("{1}", getActivity().getString(runningTask.getTaskType().getResourceId()))));
        }
    }

    public boolean isAnotherTaskRunning() {
        return anotherTaskIsRunning;
    }

    public TaskActivity getCurrentRunningTaskActivity() {
        return currentRunningActivity;
    }

    public boolean isTaskActivityRunning() {
        return currentRunningActivity != null;
    }

    /**
     * A positive id means the activity is stored: it is updated, and on success the reminder is
     * refreshed, the changed flag cleared and the update hook run. On failure a toast is shown and
     * the flag stays set. Any other id is created, which may first store the task, and then the
     * running reference is taken from the task.
     */
    public void createOrUpdateTaskActivity(TaskActivity taskActivity) {
        Service taskService = getTaskService();

        if (taskActivity.getId() > 0) {
            if (taskService.updateTaskActivity(taskActivity)) {
                updateTaskReminder(taskActivity);
                taskActivity.setChanged(false);

                postUpdateTaskActivity(taskActivity);
            } else {
                Toast.makeText(getActivity(), R.string.error_save_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            createTaskActivity(taskActivity);
            updateTaskReminder(taskActivity);
            currentRunningActivity = task.getRunningTaskActivity();
            taskActivity.setChanged(false);

            postCreateTaskActivity(taskActivity);
        }
    }

    /**
     * Reminders are handled only for stored activities and only when AccessibilityManager reports
     * full access. An end above 0 updates the alarms, while a missing end or an end of 0 removes
     * them; a negative end does neither.
     */
    private void updateTaskReminder(TaskActivity taskActivity) {
        if (taskActivity.getId() > 0 && new AccessibilityManager(getActivity()).isFullAccessible()) {
            ServiceTaskReminder serviceTaskReminder = new ServiceTaskReminder(getActivity());
            if (taskActivity.getEndTime() != null && taskActivity.getEndTime().getTimeInMillis() > 0) {
                serviceTaskReminder.updateAlarmManager(getSelectedChild(), taskActivity);
            } else if (taskActivity.getEndTime() == null || taskActivity.getEndTime().getTimeInMillis() == 0) {
                serviceTaskReminder.removeAlarmsForTaskFromAlarmManager(taskActivity, getSelectedChild());
            }
        }
    }

    /**
     * A task that is not yet stored (id 0 or below) is created first through ServiceTask. Its
     * in-memory activities are copied to the returned task, which then replaces the field. The
     * activity is then linked to the task id and created through the subclass service.
     */
    private void createTaskActivity(TaskActivity taskActivity) {
        if (!(task.getId() > 0)) {
            ServiceTask taskService = new ServiceTask(getActivity());
            Task tempTask = taskService.createTask(task);
            for (TaskActivity ta : task.getTaskActivities()) {
                tempTask.addTaskActivity(ta);
            }
            task = (Task<TaskActivity>) tempTask;
        }

        taskActivity.setTaskId(task.getId());

        getTaskService().createTaskActivity(taskActivity);
        taskActivity.setChanged(false);
    }

    /**
     * Clears the changed flag and rebinds the buttons, so finish is disabled again for a saved,
     * ended activity.
     */
    protected void postUpdateTaskActivity(TaskActivity taskActivity) {
        taskActivity.setChanged(false);

        updateFinishAndAbortButtonOnClickListener(taskActivity);
    }

    /**
     * Start button handler; onClick is synchronized on the listener. It does nothing while the
     * task is still loading or while an activity runs. Otherwise the new activity is added to the
     * task, saved and opened in the details. The running reference is cleared while the details
     * are shown and then read back from the task.
     */
    protected abstract class TaskActivityStartButtonOnClickListener implements View.OnClickListener {
        @Override
        public synchronized void onClick(View v) {
            if (getTask() != null && getCurrentRunningTaskActivity() == null) {
                TaskActivity newTaskActivity = createNewTaskActivity();
                getTask().addTaskActivity(newTaskActivity);

                createOrUpdateTaskActivity(newTaskActivity);

                currentShownActivity = newTaskActivity;
                currentRunningActivity = null;

                showFullTaskActivityData();

                currentRunningActivity = task.getRunningTaskActivity();
            }
        }

        protected abstract TaskActivity createNewTaskActivity();
    }

    protected abstract class TaskActivityManuelButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Manual entry: the activity is only shown, not stored, and is saved later through
            // finish or the unsaved-changes dialog. Its end is the start plus the
            // USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME preference in minutes, default 5,
            // so a start at 14:00 ends at 14:05.
            TaskActivity taskActivity = createNewTaskActivity();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            Calendar endTime = DateTimeUtils.getCalendar(taskActivity.getStartTime());
            endTime.add(Calendar.MINUTE, preferences.getInt("USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME", 5));
            taskActivity.setEndTime(endTime);

            Random random = new Random();

            // unsaved task activities get a temporary negative id
            int id = random.nextInt(999999999);
            // nextInt gives 0 to 999,999,998; the loop rejects 0 and 1, so the negated id lies
            // between -2 and -999,999,998. A negative id enables finish and makes doUpNavigation
            // ask before leaving.
            while (id <= 1) {
                id = random.nextInt(999999999);
            }

            taskActivity.setId(id * -1);

            currentShownActivity = taskActivity;
            showFullTaskActivityData();
        }

        protected abstract TaskActivity createNewTaskActivity();
    }

    public void saveCurrentShownTaskActivity() {
        if (currentShownActivity != null) {
            int oldTaskActivityId = currentShownActivity.getId();

            // A negative id creates the activity and adds it to the task, and a changed one is
            // updated. In list mode the entry with the old id is replaced by the shown copy. The
            // reminder is refreshed in every case.
            if (currentShownActivity.getId() < 0) {
                createTaskActivity(currentShownActivity);
                task.addTaskActivity(currentShownActivity);
            } else if (currentShownActivity.isChanged()) {
                getTaskService().updateTaskActivity(currentShownActivity);
            }

            if (taskActivitiesListView != null) {
                for (BaseTaskActivity ta : task.getTaskActivities()) {
                    if (ta.getId() == oldTaskActivityId) {
                        ((Task<BaseTaskActivity>) task).removeTaskActivity(ta);
                        task.addTaskActivity(currentShownActivity);
                        break;
                    }
                }
            }

            // The reminder is refreshed only when AccessibilityManager reports full access.
            if (new AccessibilityManager(getActivity()).isFullAccessible()) {
                ServiceTaskReminder serviceTaskReminder = new ServiceTaskReminder(getActivity());
                serviceTaskReminder.updateAlarmManager(getSelectedChild(), currentShownActivity);
            }
        }
    }

    /**
     * The note is taken when the old note is empty or null, or differs from the new one. An old
     * null note replaced by "" therefore still marks the activity changed.
     */
    protected void setTaskActivityNote(String note) {
        if (currentShownActivity != null) {
            if (StringUtils.isEmpty(currentShownActivity.getNote()) || !currentShownActivity.getNote().equals(note)) {
                currentShownActivity.setNote(note);
                currentShownActivity.setChanged(true);

                ((EditText) getActivity().findViewById(R.id.taskActivityDataNoteEdit)).setText(note);

                onActivityChanged(currentShownActivity);
            }
        }
    }

    @Override
    public void doUpNavigation(boolean useStartActivityType) {
        // Open details that are changed or unsaved (id 0 or below) open the unsaved-changes dialog
        // instead of navigating. Unchanged details close in list mode and leave the screen
        // otherwise, and without details the screen is left at once.
        if (currentShownActivity != null) {
            if (currentShownActivity.isChanged() || currentShownActivity.getId() <= 0) {
                UnsavedTaskActivityChangesDialog dialog = new UnsavedTaskActivityChangesDialog();
                dialog.show(this);
            } else {
                if (taskActivitiesListView != null) {
                    hideFullTaskActivityData();
                } else {
                    super.doUpNavigation(useStartActivityType);
                }
            }
        } else {
            super.doUpNavigation(useStartActivityType);
        }
    }

    @Override
    public boolean isDelegateUpNavigation() {
        // True in the cases where doUpNavigation does something other than leave: open details in
        // list mode, or open details that are unsaved or changed.
        return (currentShownActivity != null && taskActivitiesListAdapter != null)
                || (currentShownActivity != null
                && (currentShownActivity.getId() <= 0 || currentShownActivity.isChanged()));
    }

    @Override
    public boolean isAnimationRunning() {
        // True only while the animation set exists and is running.
        return taskViewAnimations != null && taskViewAnimations.getAnimatorSet() != null
                && taskViewAnimations.getAnimatorSet().isRunning();
    }

    protected String getNotificationTaskActivityContentName() {
        // Names the running activity in the notification by the task type's string resource.
        return getString(task.getTaskType().getResourceId());
    }

    /**
     * Asks before deleting an activity; its id is stored in the dialog bundle under
     * DELETE_TASK_ACTIVITY.
     */
    public static class DeleteTaskActivityYesNoDialog extends AbstractYesNoDialog {

        protected static final String DELETE_TASK_ACTIVITY = "de.quamerix.bcare.dialogs.DELETE_TASK_ACTIVITY";

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {
            return new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // The fragment is looked up by its container id rather than as the target
                    // fragment. If it is not a task fragment, the dialog just closes.
                    Fragment taskActivityDataFragment = getFragmentManager().findFragmentById(R.id.fragment_base_task);
                    if (taskActivityDataFragment instanceof AbstractBaseTaskFragment<?, ?>) {
                        ((AbstractBaseTaskFragment<?, ?>) taskActivityDataFragment)
                                .deleteTaskActivity(getArguments().getInt(DELETE_TASK_ACTIVITY));
                    }
                    dialog.dismiss();
                }
            };
        }

        public void setTaskActivityId(int taskActivityId) {
            getBundle().putInt(DELETE_TASK_ACTIVITY, taskActivityId);
        }
    }

    /**
     * The subclass computes, in the background, a map from activity id to an earlier end time.
     * onPostExecute then builds one list row per activity, walking from the last index to the
     * first and inserting at index 0, so the rows keep the task's order.
     */
    protected abstract class AbstractUpdateTaskActivitiesListAsyncTask extends AsyncTask<Integer, Void, Map<Integer, Calendar>> {
        @Override
        protected void onPostExecute(Map<Integer, Calendar> lastEndTimeMap) {
            if (getActivity() != null && taskActivitiesListAdapter != null) {
                List<AbstractTaskActivitiesAdapter.TaskActivityData<TaskActivity>> taskActivityDataList =
                        new ArrayList<AbstractTaskActivitiesAdapter.TaskActivityData<TaskActivity>>();

                Calendar lastEndTime = null;

                for (int i = getTask().getTaskActivities().size() - 1; i >= 0; i--) {
                    TaskActivity ta = getTask().getTaskActivities().get(i);

                    AbstractTaskActivitiesAdapter.TaskActivityData<TaskActivity> tad =
                            new AbstractTaskActivitiesAdapter.TaskActivityData<TaskActivity>(ta);

                    taskActivityDataList.add(0, tad);

                    // Rows found in the map get a gap from the mapped end. Other rows get a gap
                    // from the last seen end if they start after it, and the first ended activity
                    // met only sets that end. For entries [A, B] with B ended at 10:00 and not in
                    // the map, B sets the end to 10:00; A, starting at 10:20, gets a gap of
                    // 1,200,000 ms, and A's end becomes the new reference.
                    if (lastEndTimeMap.containsKey(ta.getId())) {
                        lastEndTime = lastEndTimeMap.get(ta.getId());
                        tad.setTimeBetween(ta.getStartTime().getTimeInMillis() - lastEndTime.getTimeInMillis(), lastEndTime
                                .getTimeZone());

                        if (!ta.isRunning()) {
                            lastEndTime = ta.getEndTime();
                        }
                    } else if (lastEndTime != null && ta.getStartTime().compareTo(lastEndTime) > 0) {
                        tad.setTimeBetween(ta.getStartTime().getTimeInMillis() - lastEndTime.getTimeInMillis(), ta
                                .getStartTime().getTimeZone());
                        lastEndTime = tad.getActivity().getEndTime();
                    } else if (lastEndTime == null && !ta.isRunning()) {
                        lastEndTime = ta.getEndTime();
                    }
                }
                taskActivitiesListAdapter.setTaskActivityDataItems(taskActivityDataList);
            }
        }

        @Override
        protected abstract Map<Integer, Calendar> doInBackground(Integer... taskActivityId);
    }

    public RecyclerView getTaskActivitiesListView() {
        return taskActivitiesListView;
    }

    protected Task<TaskActivity> getTask() {
        return task;
    }

    /**
     * An absent task and a task with no activities both clear the adapter; otherwise the adapter
     * gets the task's activities.
     */
    private void updateTaskActivitiesListAdapter() {
        if (task != null) {
            if (task.getTaskActivities().isEmpty()) {
                if (taskActivitiesListAdapter != null) {
                    taskActivitiesListAdapter.clear();
                }
            } else {
                updateTaskActivitiesListAdapter(task.getTaskActivities());
            }
        } else {
            if (taskActivitiesListAdapter != null) {
                taskActivitiesListAdapter.clear();
            }
        }
    }

    /**
     * The adapter receives a new list, so later adds and removes on the task's list do not show
     * through it until the next update.
     */
    protected void updateTaskActivitiesListAdapter(List<TaskActivity> source) {
        List<TaskActivity> taskActivityItems = new ArrayList<TaskActivity>();
        for (TaskActivity ta : source) {
            taskActivityItems.add(ta);
        }

        taskActivitiesListAdapter.setTaskActivityItems(taskActivityItems);
    }

    /**
     * Base class for time calculation and display of running task activities.
     */
    public static class TimeRunnable implements Runnable {
        /**
         * The view showing the elapsed time, redrawn on every tick.
         */
        protected final TextView durationView;
        protected final AbstractBaseTaskFragment<?, ?> fragment;
        /**
         * The postfix of the last value drawn; a different postfix on a later tick triggers
         * setTimeOnUnitChange.
         */
        protected String lastTimeUnit;
        private final long startTime;
        /**
         * Once set by stop(), run does nothing and does not post itself again.
         */
        private boolean stop = false;
        private final Handler timeHandler;

        public TimeRunnable(Handler timeHandler, TextView durationView, String lastTimeUnit,
                long startTime, AbstractBaseTaskFragment<?, ?> fragment) {
            this.durationView = durationView;
            this.lastTimeUnit = lastTimeUnit;
            this.startTime = startTime;
            this.fragment = fragment;
            this.timeHandler = timeHandler;
        }

        public void stop() {
            stop = true;
        }

        @Override
        public void run() {
            // Each tick shows now, rounded to the second, minus the start. When the postfix
            // differs from the last one, the unit-change hook runs, but only while the fragment is
            // attached. The runnable then posts itself again one second later until stop() is
            // called.
            if (!stop) {
                DateTimeUtils.TimeParts timepParts = DateTimeUtils.getHoursMinutesAndSecondsFromMilliseconds(
                        DateUtils.round(Calendar.getInstance(), Calendar.SECOND).getTimeInMillis()
                                - startTime, fragment.getAppCompatActivity());
                setDurationText(timepParts);

                if (!timepParts.getTimepostfix().equals(lastTimeUnit)) {
                    lastTimeUnit = timepParts.getTimepostfix();
                    if (fragment.getActivity() != null && fragment.isAdded()) {
                        setTimeOnUnitChange(timepParts);
                    }

                } else {
                    setDurationText(timepParts);
                }

                timeHandler.postDelayed(this, 1000);
            }
        }

        protected void setDurationText(DateTimeUtils.TimeParts timepParts) {
            durationView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timepParts, true));
        }

        protected void setTimeOnUnitChange(DateTimeUtils.TimeParts timepParts) {
            durationView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timepParts, true));
        }
    }

    /**
     * Header timer: the duration is drawn without seconds, and a unit change fades the separate
     * postfix view to the new unit. The starting unit is read from that view's current text, so
     * the first tick animates only if the unit really differs.
     */
    private class StartButtonsExtensionTimeRunnable extends TimeRunnable {
        private final TextView durationPostfixView;

        public StartButtonsExtensionTimeRunnable(Handler handler,
                TextView durationView, TextView durationPostfixView, long startTime,
                AbstractBaseTaskFragment<?, ?> fragment) {
            super(handler, durationView, durationPostfixView.getText().toString(), startTime, fragment);
            this.durationPostfixView = durationPostfixView;
        }

        @Override
        protected void setDurationText(DateTimeUtils.TimeParts timepParts) {
            durationView.setText(DateTimeUtils.getHoursMinutesAndSecondsFromTimeParts(timepParts, false));
        }

        @Override
        protected void setTimeOnUnitChange(DateTimeUtils.TimeParts timepParts) {
            fragment.getTaskViewAnimations().playAnimationForDurationPostfixFade(durationPostfixView,
                    timepParts.getTimepostfix());
        }
    }
}

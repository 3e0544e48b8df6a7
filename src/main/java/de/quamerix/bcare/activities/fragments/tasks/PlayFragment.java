/*
 * Adapts the generic single-activity task screen to play tasks by supplying the play service, task
 * type, layouts, colours, icons, list adapter and start-button listeners. A task is loaded by id
 * through ServiceTask. Its activities are sorted and handed to the list adapter, and a background
 * query then fetches the last ended play activity for the selected child. The "on his own"
 * checkbox and list clicks both work on the inherited currentShownActivity, so the checkbox edits
 * whichever activity the list last put there.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimations;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimationsForSingleActivity;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.tasks.ServicePlayTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PlayFragment extends AbstractBaseTaskActivitySingleFragment<PlayTaskActivity, ServicePlayTaskActivity> {

    // fields
    private UpdateTaskActivitiesListAsyncTask asyncTask;

    // sub classes
    private class PlayTaskActivityStartButtonOnClickListener extends TaskActivityStartButtonOnClickListener {

        /**
         * The start button builds a new activity from the -1 argument alone, while the manual
         * button also passes the current time.
         */
        @Override
        protected PlayTaskActivity createNewTaskActivity() {
            return new PlayTaskActivity(-1);
        }
    }

    private class PlayTaskActivityManuelButtonOnClickListener extends TaskActivityManuelButtonOnClickListener {

        @Override
        protected PlayTaskActivity createNewTaskActivity() {
            return new PlayTaskActivity(-1, DateTimeUtils.getCurrentTime());
        }
    }

    // implementation
    @Override
    protected ServicePlayTaskActivity getTaskService() {
        // Each call builds a new service bound to the hosting activity, including the call made on
        // the worker thread in doInBackground.
        return new ServicePlayTaskActivity(getActivity());
    }

    @Override
    protected ETaskType getTaskType() {
        return ETaskType.PLAY;
    }

    @Override
    protected int getTaskActivityDataViewExtensionLayoutId() {
        return R.layout.fragment_task_activity_data_extension_play;
    }

    @Override
    protected void showTaskActivityExtensionData(PlayTaskActivity playActivity) {

        // getView() is null until the fragment's view exists, so this must only run after the view
        // has been created.
        final TextView textViewTitle = getView().findViewById(R.id.taskActivityDataTitle);
        textViewTitle.setText(R.string.text_task_play);

        final CheckBox checkBoxOnHisOwn =  getView().findViewById(R.id.playActivityDataCheckBoxOnHisOwn);
        // Calling setChecked fires the listener set in initTaskActivityDataViewExtension, but the
        // equality check there keeps a matching value from marking the activity changed.
        checkBoxOnHisOwn.setChecked(playActivity.isOnHisOwn());
    }

    @Override
    protected void initTaskActivityDataViewExtension() {

        final CheckBox checkBoxOnHisOwn =  getView().findViewById(R.id.playActivityDataCheckBoxOnHisOwn);
        checkBoxOnHisOwn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // With no task loaded, toggles are ignored and nothing is recorded.
                if (getTask() != null) {

                    // Only a real change is recorded: setting the flag to the value it already
                    // holds leaves the changed flag untouched.
                    if (currentShownActivity.isOnHisOwn() != checked) {

                        currentShownActivity.setOnHisOwn(checked);
                        currentShownActivity.setChanged(true);

                        // A running activity is saved at once; a stopped one is only reported
                        // through onActivityChanged.
                        if (currentShownActivity.isRunning()) {
                            createOrUpdateTaskActivity(currentShownActivity);
                        } else {

                            onActivityChanged(currentShownActivity);
                        }
                    }
                }
            }
        });

        // A tap anywhere on the row flips the checkbox, which then goes through the same change
        // listener as a direct tap.
        getView().findViewById(R.id.playActivityDataCheckBoxOnHisOwnLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxOnHisOwn.setChecked(!checkBoxOnHisOwn.isChecked());
            }
        });
    }

    @Override
    protected Task<PlayTaskActivity> loadTask(int taskId) {
        return new ServiceTask(getActivity()).getPlayTaskActivity(taskId);
    }

    @Override
    protected void updateTaskActivitiesListAdapter(List<PlayTaskActivity> tasks) {

        // Sorts the caller's list in place by PlayTaskActivity's own compareTo before the adapter
        // receives it.
        Collections.sort(tasks, new Comparator<PlayTaskActivity>() {

            @Override
            public int compare(PlayTaskActivity firstActivity, PlayTaskActivity secondActivity) {
                return firstActivity.compareTo(secondActivity);
            }
        });

        getTaskActivitiesListAdapter().setTaskActivityItems(tasks);

        if (asyncTask == null || asyncTask.isCancelled() || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {

            asyncTask = new UpdateTaskActivitiesListAsyncTask();
            // Runs on the shared thread pool rather than the default serial executor, so it does
            // not wait behind other AsyncTasks.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected TaskActivityStartButtonOnClickListener getStartButtonOnClickListener() {
        return new PlayTaskActivityStartButtonOnClickListener();
    }

    @Override
    protected TaskActivityManuelButtonOnClickListener getManuelButtonOnClickListener() {
        return new PlayTaskActivityManuelButtonOnClickListener();
    }

    @Override
    protected TaskViewAnimations<PlayTaskActivity> getTaskViewAnimations() {
        return new TaskViewAnimationsForSingleActivity<>(this, getToolbar());
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_task_play;
    }

    @Override
    protected int getToolbarExtensionTitle() {
        return R.string.text_task_play;
    }

    @Override
    protected int getToolbarExtensionImageResource() {
        return R.drawable.ic_play;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_play;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_play;
    }

    @Override
    protected int getStartButtonsExtensionLayoutBackgroundColorResourceId() {
        return R.color.color_play;
    }

    @Override
    public int getImageResourceForRunningActivity(PlayTaskActivity playTaskActivity) {
        // The argument is not used, so every running activity gets the same icon; the same holds
        // for completed ones below.
        return R.drawable.ic_play_running;
    }

    @Override
    public int getImageResourceForCompletedActivity(PlayTaskActivity playTaskActivity) {
        return R.drawable.selector_activity_play_button;
    }

    @Override
    public AbstractTaskActivitiesAdapter createTaskActivitiesAdapter() {
        return new AbstractTaskActivitiesAdapter.PlayTaskActivitiesAdapter(getActivity(), new AbstractTaskActivitiesAdapter.OnTaskActivityClickedListener<PlayTaskActivity>() {

            @Override
            public void onItemClicked(PlayTaskActivity playTaskActivity) {
                // The detail view and the checkbox then work on the object returned by
                // cloneActivity, not on the item held by the adapter.
                currentShownActivity = BaseTaskActivity.cloneActivity(playTaskActivity);
                showFullTaskActivityData();
            }
        });
    }

    public static String getFragmentTag() {
        return "PlayFragment";
    }

    @Override
    public boolean isUseTaskActivitiesList() {
        // Returning true enables the activity list, which updateTaskActivitiesListAdapter fills.
        return true;
    }

    private class UpdateTaskActivitiesListAsyncTask extends AbstractUpdateTaskActivitiesListAsyncTask {

        @Override
        protected Map<Integer, Calendar> doInBackground(Integer... integers) {
            // Runs off the main thread and queries by the selected child's id and the current
            // task; the returned map goes to the base async task class.
            return getTaskService().getLastEndedPlayActivity(getSelectedChild().getId(), getTask());
        }
    }
}

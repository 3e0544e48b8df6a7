/*
 * Base class for task detail screens that use a single start button instead of one button per
 * side. It wires that center button and the floating add button to listeners the subclass
 * provides, and hides the multi-entry FAB menu. On each view update it switches between the start
 * button and the activity image, and labels the abort button as cancel or delete. It also fixes
 * the header layout and view ids for this single-button layout, and it creates no activity list
 * adapter.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;

import de.quamerix.bcare.activities.adapters.AbstractTaskActivitiesAdapter;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimations;
import de.quamerix.bcare.activities.fragments.tasks.animations.TaskViewAnimationsForSingleActivity;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.tasks.IServiceTaskActivity;

/**
 * Abstract single task activity fragment class.
 * 
 * Show a {@link Task} with only one {@link BaseTaskActivity}.
 * 
 * 
 */
public abstract class AbstractBaseTaskActivitySingleFragment<TaskActivity extends BaseTaskActivity, Service extends IServiceTaskActivity<TaskActivity>>
        extends AbstractBaseTaskFragment<TaskActivity, Service> {

    /**
     * Get the manuelle add button {@link View.OnClickListener}.
     * 
     * @return the listener, see
     *         {@link AbstractBaseTaskFragment.TaskActivityManuelButtonOnClickListener}
     */
    protected abstract TaskActivityManuelButtonOnClickListener getManuelButtonOnClickListener();

    /**
     * Get the start button {@link View.OnClickListener}.
     * 
     * @return the listener, see
     *         {@link AbstractBaseTaskFragment.TaskActivityStartButtonOnClickListener}
     */
    protected abstract TaskActivityStartButtonOnClickListener getStartButtonOnClickListener();

    /**
     * The base initialization runs first. After it, the center start button shows the
     * completed-activity image for currentShownActivity and gets the subclass start listener.
     */
    @Override
    protected void initializeOnActivityCreated() {
        super.initializeOnActivityCreated();

        // The button is looked up in the activity for its image, and looked up again in the
        // fragment view for the listener. Both lookups use the same id.
        ImageButton startButton = (ImageButton) getActivity()
                .findViewById(getCenterButtonResourceId());
        startButton.setImageResource(getImageResourceForCompletedActivity(currentShownActivity));
        getView().findViewById(getCenterButtonResourceId()).setOnClickListener(getStartButtonOnClickListener());

        // The single FAB is shown and acts as the manual add entry directly. The expandable FAB
        // menu is hidden instead, because there is only one type of manual entry.
        View fAB = getActivity().findViewById(
                getFABResourceId());
        fAB.setVisibility(View.VISIBLE);
        fAB.setOnClickListener(getManuelButtonOnClickListener());

        // we don't need the floating add menu, because we have just one button
        getActivity().findViewById(R.id.taskActivityDetailsAddFABMenu).setVisibility(View.GONE);
    }

    /**
     * Called for both the first draw and later refreshes of the given task. It does not read any
     * of the task's activities, only its running flag.
     */
    @Override
    protected void initializeOrUpdateView(Task<TaskActivity> task) {

        ImageSwitcher leftImage = (ImageSwitcher) getActivity().findViewById(
                getStartButtonsLeftImageSwitcherResourceId());
        leftImage.setImageResource(getImageResourceForCompletedActivity(currentShownActivity));

        View startButton = getActivity().findViewById(getCenterButtonResourceId());
        // The start button is visible only when no activity is shown and either no activity list
        // view exists or no activity is running. In every other case the activity image replaces
        // the start button.
        if (currentShownActivity == null && ( (getTaskActivitiesListView() == null) || !isTaskActivityRunning())) {
            leftImage.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
        else {
            leftImage.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        }

        // The same abort button is labelled cancel while the task is running and delete once it
        // has stopped.
        Button deleteTask = (Button) getView().findViewById(R.id.taskActivityDetailsButtonAbort);
        if (task.isRunning()) {
            deleteTask.setText(R.string.button_cancel);
        }
        else {
            deleteTask.setText(R.string.button_delete);
        }
    }

    /**
     * A new animations object is created on each call and bound to this fragment and its toolbar.
     */
    @Override
    protected TaskViewAnimations<TaskActivity> getTaskViewAnimations() {
        return new TaskViewAnimationsForSingleActivity<>(this, getToolbar());
    }

    @Override
    abstract public int getToolbarColorResourceId();

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.fragment_task_header_single_details;
    }

    @Override
    public int getStartButtonsExtensionLayoutTriangleResourceId() {
        return R.id.taskActivitySingleButtonTriangle;
    }

    @Override
    public int getStartButtonsLeftImageSwitcherResourceId() {
        return R.id.taskActivitySingleButtonImageSwitcherLeft;
    }

    /**
     * Not an override. It is the id both initialization and updates use to find the start button.
     */
    public int getCenterButtonResourceId() {
        return R.id.taskActivitySingleButtonStart;
    }

    @Override
    public int getFABResourceId() {
        return R.id.taskActivityDetailsAddFAB;
    }

    /**
     * Another task may start alongside a running one only when the running task is an express
     * breast milk task. Every other running task type returns false.
     */
    @Override
    protected boolean isCouldStartNewTask(Task<BaseTaskActivity> runningTask) {
        if (runningTask.getTaskType() == ETaskType.EXPRESS_BREAST_MILK) {
            return true;
        }
        return false;
    }

    /**
     * Returns null, so single-activity screens get no activity list adapter.
     */
    @Override
    protected AbstractTaskActivitiesAdapter<TaskActivity> createTaskActivitiesAdapter() {
        return null;
    }

}

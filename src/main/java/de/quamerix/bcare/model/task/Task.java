/*
 * Groups the timed activities of one activity subtype under a child id and a task type, and
 * derives the task's running state, latest activity and time span from that list. Activities stay
 * in insertion order, and nulls and duplicates are skipped on add. Two tasks are equal when their
 * ids match, and sorting puts the task whose first activity started latest first.
 */
package de.quamerix.bcare.model.task;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.AbstractPersistentObject;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Task<T extends BaseTaskActivity> extends AbstractPersistentObject implements Comparable<Task<T>> {

    private final ETaskType taskType;
    private final int childId;
    /**
     * getFirstStartTime and getLastEndTime read the first and last elements, so they give the true
     * span only if activities were added in chronological order. getTaskActivities returns this
     * same list, so changes made through it skip the null and duplicate checks in addTaskActivity.
     */
    private final List<T> taskActivities = new ArrayList<T>();

    public Task(final int id, final int childId, final ETaskType taskType) {
        super(id);
        this.childId = childId;
        this.taskType = taskType;
    }

    public Task(final int childId, final ETaskType taskType) {
        // Delegates with id -1; because equals compares ids only, any two tasks built this way are
        // equal to each other.
        this(-1, childId, taskType);
    }

    public ETaskType getTaskType() {
        return this.taskType;
    }

    public int getChildId() {
        return this.childId;
    }

    public void addTaskActivity(final T taskActivity) {
        // Duplicates follow BaseTaskActivity.equals, which compares taskId and id, so two
        // activities both created with id -1 for task 5 count as one and the second is dropped.
        if (taskActivity != null && !taskActivities.contains(taskActivity)) {
            taskActivities.add(taskActivity);
        }
    }

    public void removeTaskActivity(final T taskActivity) {
        taskActivities.remove(taskActivity);
    }

    public List<T> getTaskActivities() {
        return this.taskActivities;
    }

    public boolean isRunning() {
        return getRunningTaskActivity() != null;
    }

    /**
     * Returns the first running activity in list order if there is one. Otherwise it returns the
     * activity with the greatest end time, and on a tie the earlier one is kept. Example: end
     * times 10:00, 12:00, 11:00 give the 12:00 activity, but a running third entry would be
     * returned instead. An empty list gives null.
     */
    public T getLastTaskActivity() {
        T lastActivity = null;

        for (T actualActivity : this.taskActivities) {
            if (lastActivity == null || actualActivity.isRunning()
            || actualActivity.getEndTime().compareTo(lastActivity.getEndTime()) > 0) {
                if (actualActivity.isRunning()) {
                    lastActivity = actualActivity;
                    break;
                }
                lastActivity = actualActivity;
            }
        }
        return lastActivity;
    }


    /**
     * Only the first running activity is found; any later running ones are ignored here and in
     * isRunning.
     */
    public T getRunningTaskActivity() {
        for (T taskActivity : this.taskActivities) {
            if (taskActivity.isRunning()) {
                return taskActivity;
            }
        }
        return null;
    }

    public Calendar getFirstStartTime() {
        if (this.taskActivities.isEmpty()) {
            return null;
        }
        return this.taskActivities.get(0).getStartTime();
    }


    public Calendar getLastEndTime() {
        if (this.taskActivities.isEmpty()) {
            return null;
        }
        return this.taskActivities.get(this.taskActivities.size() - 1).getEndTime();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Task) {
            final Task objTask = (Task) obj;
            return getId() == objTask.getId();
        }
        return false;
    }

    /**
     * Uses the id alone, matching equals.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * Operands are swapped so the later first start sorts first. A task with no activities has a
     * null first start time, and comparing it throws a NullPointerException.
     */
    @Override
    public int compareTo(final Task<T> compareTask) {
        return compareTask.getFirstStartTime().compareTo(getFirstStartTime());
    }
}

package de.quamerix.bcare.services.tasks;

import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.tasks.TaskDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class provides methods to work with task models.
 */
public class ServiceTask {

    /**
     * Task dao.
     */
    private final TaskDao dao;

    /**
     * Constructor of this service.
     *
     * @param context application context
     */
    public ServiceTask(final Context context) {
        // The task dao is created once per service instance from the given context.
        this.dao = new TaskDao(context);
    }

    /**
     * Method creates a new task.
     *
     * @param task task to create
     *
     * @return task instance if created, otherwise <code>null</code>
     */
    public <T extends BaseTaskActivity> Task<T> createTask(final Task<T> task) {

        // The returned task is a new object holding only child id and type; the given task's
        // activities are not copied, and the given task itself gets no id.
        Task createdTask = new Task<>(task.getChildId(), task.getTaskType());

        int taskId = dao.createTask(task);

        // Only a negative id counts as failure here; 0 is accepted and set as the id.
        if (taskId < 0) {
            createdTask = null;
        } else {
            createdTask.setId(taskId);
        }

        return createdTask;
    }

    /**
     * Method stops task activity that is running.
     *
     * @param taskId task
     *
     * @return if <code>true</code>, activity is stopped
     */
    public boolean stopRunningTaskActivity(final int taskId) {
        return dao.stopRunningTaskActivity(taskId);
    }

    /**
     * Method deletes a task.
     *
     * @param taskId task id to delete
     *
     * @return <code>true</code> if task id deleted, otherwise <code>false</code>
     */
    public boolean deleteTask(final int taskId) {
        return dao.delete(taskId);
    }

    /**
     * Method returns a list of all ended task ordered by recency.
     *
     * @param child child to which the tasks belongs
     *
     * @return list of ended tasks, or <code>null</code> if no child is given
     */
    public List<Task<BaseTaskActivity>> getLastEndedTasks(final Child child) {

        List<Task<BaseTaskActivity>> tasks = null;

        // A null child yields null rather than an empty list.
        if (child != null) {
            tasks = getLastEndedTasks(child.getId());
        }

        return tasks;
    }

    /**
     * Method returns a list of all ended task ordered by recency.
     *
     * @param childId id of child to which the tasks belongs
     *
     * @return list of ended tasks
     */
    public List<Task<BaseTaskActivity>> getLastEndedTasks(final int childId) {

        // The dao's list is sorted in place, so the caller receives that same list instance.
        List<Task<BaseTaskActivity>> endedTasks = dao.getLastEndedTask(childId);

        Collections.sort(endedTasks, new Comparator<Task<BaseTaskActivity>>() {

            @Override
            public int compare(Task<BaseTaskActivity> lhs, Task<BaseTaskActivity> rhs) {
                // The arguments are swapped to sort by newest end time first: a task ending at
                // 11:00 comes before one ending at 10:00.
                return rhs.getLastEndTime().compareTo(lhs.getLastEndTime());
            }
        });

        return endedTasks;
    }

    /**
     * Method return running task of given type.
     *
     * @param childId  child to which the task belongs
     * @param taskType task type
     *
     * @return running task of given type
     */
    public Task<BaseTaskActivity> getLastRunningTask(final int childId, final ETaskType taskType) {
        return dao.getLastRunningTask(childId, taskType);
    }

    /**
     * Method returns a list of all running tasks.
     *
     * @param childId id of child to which the tasks belongs
     *
     * @return list of running tasks
     */
    public List<Task<BaseTaskActivity>> getCurrentRunningTasks(final int childId) {
        return dao.getCurrentRunningTasks(childId);
    }

    /**
     * Method returns all tasks of given date.
     *
     * @param child    child to which the tasks belongs
     * @param taskType task type to search for
     * @param date     date from which the tasks should be returned
     *
     * @return list of tasks
     */
    public List<Task<BaseTaskActivity>> getAllTasks(final Child child, final ETaskType taskType, final Calendar date) {

        List<Task<BaseTaskActivity>> tasks = null;

        // The date is only read when a child is given; with a null child the result is null, not
        // an empty list.
        if (child != null) {
            // The date is passed as the Calendar's epoch milliseconds, time of day included.
            tasks = dao.getTasks(child.getId(), taskType, date.getTimeInMillis());
        }

        return tasks;
    }

    /**
     * Method returns the running tasks followed by the last ended tasks of the other task types.
     *
     * @param child     child to which the tasks belongs
     * @param firstOnly if <code>true</code> only one ended task is added, and none if tasks are running
     *
     * @return list of tasks
     */
    public List<Task<BaseTaskActivity>> getLastTasks(final Child child, final boolean firstOnly) {

        // Running tasks come first, in the dao's order, and ended ones are appended after them.
        List<Task<BaseTaskActivity>> tasks = new ArrayList<>();
        // This collects the types of running tasks, so no ended task of a running type is added.
        Set<ETaskType> taskTypes = new HashSet<>();

        // The child must not be null here, because its id is read before any check.
        for (Task<BaseTaskActivity> task : getCurrentRunningTasks(child.getId())) {

            tasks.add(task);
            taskTypes.add(task.getTaskType());
        }

        // With firstOnly, ended tasks are consulted only when nothing runs; without it, they are
        // always appended.
        if (!firstOnly || tasks.isEmpty()) {

            // This overload sorts newest first, so with firstOnly the one task added is the most
            // recently ended one.
            for (Task<BaseTaskActivity> task : getLastEndedTasks(child)) {

                // Only running types are tracked, so several ended tasks of one type can all be
                // added when firstOnly is false.
                if (!taskTypes.contains(task.getTaskType())) {

                    tasks.add(task);

                    if (firstOnly) {
                        break;
                    }
                }
            }
        }

        return tasks;
    }

    /**
     * Method returns the eat task of given id.
     *
     * @param taskId task id to search
     *
     * @return eat task
     */
    public Task<EatTaskActivity> getEatTask(final int taskId) {
        return dao.getEatTask(taskId);
    }

    /**
     * Method returns all eat tasks of given date.
     *
     * @param child child to which the tasks belongs
     * @param date  date from which the tasks should be returned
     *
     * @return list of tasks
     */
    public List<Task<EatTaskActivity>> getEatTasks(final Child child, final Calendar date) {

        List<Task<EatTaskActivity>> tasks = null;

        // The same null-child rule applies: null is returned and the date is not touched.
        if (child != null) {
            tasks = dao.getEatTasks(child.getId(), date.getTimeInMillis());
        }

        return tasks;
    }

    /**
     * Method returns a task of given id.
     *
     * @param taskId task id to search
     *
     * @return expressed breast milk task
     */
    public Task<ExpressBreastMilkTaskActivity> getExpressBreastMilkTask(final int taskId) {
        return dao.getExpressBreastMilkTask(taskId);
    }

    /**
     * Method returns all express breast milk tasks of given date.
     *
     * @param child child to which the tasks belongs
     * @param date  date from which the tasks should be returned
     *
     * @return list of tasks
     */
    public List<Task<ExpressBreastMilkTaskActivity>> getExpressBreastMilkTasks(final Child child, final Calendar date) {

        List<Task<ExpressBreastMilkTaskActivity>> tasks = null;

        if (child != null) {
            tasks = dao.getExpressBreastMilkTasks(child.getId(), date.getTimeInMillis());
        }

        return tasks;
    }

    /**
     * Method returns all hygiene tasks of given date.
     *
     * @param child child to which the tasks belongs
     * @param date  date from which the tasks should be returned
     *
     * @return list of hygiene tasks
     */
    public List<Task<HygieneTaskActivity>> getHygieneTasks(final Child child, final Calendar date) {

        List<Task<HygieneTaskActivity>> tasks = null;

        if (child != null) {
            tasks = dao.getHygieneTasks(child.getId(), date.getTimeInMillis());
        }

        return tasks;
    }

    /**
     * Method returns the hygiene task of given id.
     *
     * @param taskId task id to search
     *
     * @return hygiene task
     */
    public Task<HygieneTaskActivity> getHygieneTaskActivity(final int taskId) {
        return dao.getHygieneTaskActivity(taskId);
    }

    /**
     * Method returns all health tasks of given child and date.
     *
     * @param child health task related child
     * @param date  given date
     *
     * @return list of health tasks
     */
    public List<Task<HealthTaskActivity>> getHealthTasks(final Child child, final Calendar date) {

        List<Task<HealthTaskActivity>> tasks = null;

        if (child != null) {
            tasks = dao.getHealthTasks(child.getId(), date.getTimeInMillis());
        }

        return tasks;
    }

    /**
     * Method returns a health task with its health activities.
     *
     * @param taskId task id to be fetched
     *
     * @return health task
     */
    public Task<HealthTaskActivity> getHealthTaskActivity(final int taskId) {
        return dao.getHealthTaskActivity(taskId);
    }

    /**
     * Method returns a play task with play activities.
     *
     * @param taskId task id to be fetched
     *
     * @return play task
     */
    public Task<PlayTaskActivity> getPlayTaskActivity(final int taskId) {
        return dao.getPlayTaskActivity(taskId);
    }

}

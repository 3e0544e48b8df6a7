package de.quamerix.bcare.services.tasks;

import android.content.Context;

import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.daos.tasks.ExpressBreastMilkTaskActivityDao;

import java.util.Calendar;
import java.util.Map;

/**
 * Class provides methods for fetch, create, delete and change task activities for express breast milk task.
 */
public class ServiceExpressBreastMilkTaskActivity extends AbstractServiceTaskActivity<ExpressBreastMilkTaskActivity, ExpressBreastMilkTaskActivityDao> {

    /**
     * Constructor creates an instance of the dao.
     *
     * @param context application context
     */
    public ServiceExpressBreastMilkTaskActivity(final Context context) {
        // The dao is created once here and reused by every call of this service.
        super(new ExpressBreastMilkTaskActivityDao(context));
    }

    /**
     * Method returns a task activity object of a single task.
     *
     * @param taskId task id
     *
     * @return task activity object
     */
    public ExpressBreastMilkTaskActivity getExpressBreastMilkTaskActivity(final int taskId) {
        // The task id selects the task, and the dao returns its activity object.
        return getDao().getExpressBreastMilkTaskActivity(taskId);
    }

    /**
     * Method returns the end date and the index of the last ended task activities of given task.
     *
     * @param childId id of child to which the activity belongs
     * @param task    task to which the task activities belongs
     *
     * @return map of the end date (Calendar) and index (Integer) inside given task
     */
    public Map<Integer, Calendar> getLastEndedExpressTaskActivity(final int childId, final Task<ExpressBreastMilkTaskActivity> task) {
        // The map is keyed by activity index within the task and holds end times; it comes
        // unchanged from the dao.
        return getDao().getLastEndedExpressTaskActivity(childId, task);
    }

}

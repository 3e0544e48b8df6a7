package de.quamerix.bcare.services.tasks;

import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.services.daos.tasks.EatTaskActivityDao;

import java.util.Calendar;
import java.util.Map;

/**
 * Class provides methods for fetching task activities for eat task.
 */
public class ServiceEatTaskActivity extends AbstractServiceTaskActivity<EatTaskActivity, EatTaskActivityDao> {

    /**
     * Constructor creates an instance of the dao to fetch task values.
     *
     * @param context application context
     */
    public ServiceEatTaskActivity(final Context context) {
        // The dao is built from the given context and kept for the lifetime of this service.
        super(new EatTaskActivityDao(context));
    }

    /**
     * Method returns details of given eat task activity identified by the activity id.
     *
     * @param eatActivityId id of activity of which the details should be shown
     *
     * @return detail information about the task activity
     */
    public EatTaskActivity getEatTaskActivityDetails(final int eatActivityId) {
        return getDao().getEatTaskActivityDetails(eatActivityId);
    }

    /**
     * Method returns running eat task of given type.
     *
     * @param childId id of child to which the task activity belongs
     * @param types   types of eat task activity to search
     *
     * @return eat task activity, otherwise <code>null</code>
     */
    public EatTaskActivity getLastRunningEatTaskActivity(final int childId, final EEatType... types) {
        // The types are passed through as a varargs array; when no types are given the array is
        // empty, not null.
        return getDao().getLastRunningEatTaskActivity(childId, types);
    }

    /**
     * Method returns the end date and the index of the last ended task activities of given task.
     *
     * @param childId id of child to which the activity belongs
     * @param task    task to which the task activities belongs
     *
     * @return map of the end date (Calendar) and index (Integer) inside given task
     */
    public Map<Integer, Calendar> getLastEndedEatTaskActivity(final int childId, final Task<EatTaskActivity> task) {
        // The map's key is the index of an activity inside the given task and its value that
        // activity's end time, as the dao returns it.
        return getDao().getLastEndedEatTaskActivity(childId, task);
    }
}

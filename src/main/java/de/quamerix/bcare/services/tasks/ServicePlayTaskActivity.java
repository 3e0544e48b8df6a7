package de.quamerix.bcare.services.tasks;

import android.content.Context;

import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.tasks.PlayTaskActivityDao;

import java.util.Calendar;
import java.util.Map;

/**
 * Class provides methods to create, change and delete play task activities.
 */
public class ServicePlayTaskActivity extends AbstractServiceTaskActivity<PlayTaskActivity, PlayTaskActivityDao> {

    /**
     * Constructor creates an instance of {@link PlayTaskActivityDao}.
     *
     * @param context application context
     */
    public ServicePlayTaskActivity(final Context context) {
        // One dao per service instance, built from the context.
        super(new PlayTaskActivityDao(context));
    }

    /**
     * Method returns the end date and the index of the last ended task activities of given task.
     *
     * @param childId id of child to which the activity belongs
     * @param task    task to which the task activities belongs
     *
     * @return map of the end date (Calendar) and index (Integer) inside given task
     */
    public Map<Integer, Calendar> getLastEndedPlayActivity(final int childId, final Task<PlayTaskActivity> task) {
        // This delegates to the dao's getLastEndedPlayTaskActivity; the map links activity indices
        // within the task to their end times.
        return getDao().getLastEndedPlayTaskActivity(childId, task);
    }
}

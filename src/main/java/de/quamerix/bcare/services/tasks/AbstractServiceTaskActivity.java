package de.quamerix.bcare.services.tasks;

import android.util.Log;

import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.daos.tasks.TaskActivityDao;

/**
 * Class provides methods for creating, updating and deleting task activities.
 */
public abstract class AbstractServiceTaskActivity<TaskActivity extends BaseTaskActivity, Dao extends TaskActivityDao<TaskActivity>> implements
        IServiceTaskActivity<TaskActivity>{

    /**
     * Task activity dao.
     */
    private final Dao dao;

    /**
     * Constructor stores the given {@link TaskActivityDao}.
     *
     * @param dao {@link TaskActivityDao}
     */
    public AbstractServiceTaskActivity(final Dao dao) {
        this.dao = dao;
    }

    /**
     * Method returns instance of used {@link TaskActivityDao}
     *
     * @return used dao
     */
    protected Dao getDao() {
        return this.dao;
    }

    /**
     * Method creates task activity record.
     *
     * @param taskActivity task activity instance.
     */
    @Override
    public void createTaskActivity(final TaskActivity taskActivity) {

        // Activities only exist under a saved task, so a task id of 0 or below skips the insert
        // entirely; the caller gets no exception, only a log entry.
        if(taskActivity.getTaskId() > 0) {

            int id = getDao().createTaskActivity(taskActivity);

            // A non-positive id from the dao leaves the activity's id as it was.
            if(id > 0) {
                taskActivity.setId(id);
            }

        } else {
            Log.e("BCARE", "TaskId not set!");
        }
    }

    /**
     * Method updates task activity record.
     *
     * @param taskActivity task activity instance.
     *
     * @return if true update was successful
     */
    @Override
    public boolean updateTaskActivity(final TaskActivity taskActivity) {

        boolean result = false;

        // Both ids must be positive, otherwise no update is tried and false is returned.
        if(taskActivity.getTaskId() > 0 && taskActivity.getId() > 0) {

            result = getDao().updateTaskActivity(taskActivity);

            // The changed flag is cleared only after a successful write; on failure it stays set.
            if(result) {
                taskActivity.setChanged(false);
            }

        } else {
            Log.e("BCARE", "TaskId and id not set!");
        }

        return result;
    }

    /**
     * Method deletes task activity record.
     *
     * @param id task activity id
     *
     * @return if true delete was successful
     */
    @Override
    public boolean delete(final int id) {
        return getDao().delete(id);
    }
}

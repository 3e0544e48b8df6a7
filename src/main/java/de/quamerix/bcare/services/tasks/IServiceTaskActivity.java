package de.quamerix.bcare.services.tasks;

import de.quamerix.bcare.model.task.activities.BaseTaskActivity;

/**
 * Interface declares methods for creating, updating and deleting task activities.
 */
public interface IServiceTaskActivity<TaskActivity extends BaseTaskActivity> {

    /**
     * Method creates task activity record.
     *
     * @param taskActivity task activity instance
     */
    void createTaskActivity(final TaskActivity taskActivity);

    /**
     * Method updates task activity record.
     *
     * @param taskActivity task activity instance.
     *
     * @return if true update was successful
     */
    boolean updateTaskActivity(final TaskActivity taskActivity);

    /**
     * Method deletes activity.
     *
     * @param id task activity id
     *
     * @return if true delete was successful
     */
    boolean delete(final int id);
}

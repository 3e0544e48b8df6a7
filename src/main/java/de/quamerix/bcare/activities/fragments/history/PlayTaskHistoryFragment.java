/*
 * Supplies the history view with tasks of the play type, fetched from the given task service for
 * the currently selected child and the currently selected date.
 */
package de.quamerix.bcare.activities.fragments.history;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;

import java.util.List;

public class PlayTaskHistoryFragment extends AbstractHistoryFragment<BaseTaskActivity> {

    @Override
    protected List<Task<BaseTaskActivity>> loadTasks(final ServiceTask task) {
        return task.getAllTasks(getSelectedChild(), ETaskType.PLAY, currentSelectedDate);
    }
}

package de.quamerix.bcare.activities.fragments.history;

import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;

import java.util.List;

/**
 * History class for showing entries of all task types on the task history fragment.<br>
 *  
 */
public class AllTaskHistoryFragment extends AbstractHistoryFragment<BaseTaskActivity> {

	/** {@inheritDoc} */
	@Override
	protected List<Task<BaseTaskActivity>> loadTasks(ServiceTask serviceTask) {
		// Passes no task type, whereas HealthTaskHistoryFragment passes ETaskType.HEALTH.
		return serviceTask.getAllTasks(this.getSelectedChild(), null, currentSelectedDate);
	}

}

package de.quamerix.bcare.activities.fragments.history;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;

import java.util.List;

/**
 * History class for showing health task entries on the health task history tab fragment.<br>
 *  
 */
public class HealthTaskHistoryFragment extends AbstractHistoryFragment<BaseTaskActivity> {

	/** {@inheritDoc} */
	@Override
	protected List<Task<BaseTaskActivity>> loadTasks(ServiceTask serviceTask) {
		// Same query as the all-task history, restricted to ETaskType.HEALTH. Rows are shown by
		// the default adapter.
		return serviceTask.getAllTasks(this.getSelectedChild(), ETaskType.HEALTH, currentSelectedDate);
	}
}

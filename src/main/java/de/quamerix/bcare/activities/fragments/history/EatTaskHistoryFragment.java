/*
 * Shows the selected child's eat activities for the chosen date as one row per activity rather
 * than one per task. The base class runs loadTasks on its background task and passes the result to
 * the adapter's setTaskItems on the UI thread. The adapter flattens every task's activities into
 * one sorted list and keeps a map from task id to task, so a clicked row can be traced back to its
 * owning task. Bottle and complementary food rows get a disabled overlay unless the accessibility
 * check reports full access.
 */
package de.quamerix.bcare.activities.fragments.history;

import android.content.Context;
import android.view.View;

import de.quamerix.bcare.activities.adapters.DefaultHistoryAdapter;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * History class for showing EatTask entries on the eat task history tab fragment.<br>
 *  
 */
public class EatTaskHistoryFragment extends AbstractHistoryFragment<EatTaskActivity> {

	/** {@inheritDoc} */
	@Override
	protected List<Task<EatTaskActivity>> loadTasks(ServiceTask serviceTask) {
		// Runs on the background thread; currentSelectedDate is the date loadTaskData stored just
		// before it started this load.
		return serviceTask.getEatTasks(this.getSelectedChild(), currentSelectedDate);
	}

	/** {@inheritDoc} */
	@Override
	protected DefaultHistoryAdapter<EatTaskActivity> getHistoryAdapter(DefaultHistoryAdapter.OnTaskClickedListener onItemClickListener) {
		// The base class calls this only while its adapter field is null, so one adapter instance
		// serves the retained fragment across view recreations.
		return new EatTaskHistoryAdapter(getActivity(), onItemClickListener);
	}
	

	private class EatTaskHistoryAdapter extends DefaultHistoryAdapter<EatTaskActivity> {

		/**
		 * All four eat types share one icon and background; onBindViewHolder looks the pair up by
		 * each activity's eat type.
		 */
		private final Map<EEatType, ImageResourceIds> imageResourceIds = new HashMap<EEatType, ImageResourceIds>();

		/**
		 * Keyed by task id and rebuilt together with activities; if two loaded tasks share an id,
		 * the later one wins.
		 */
		private final Map<Integer, Task<EatTaskActivity>> taskMapping = new HashMap<Integer, Task<EatTaskActivity>>();
		private final List<EatTaskActivity>         activities = new ArrayList<EatTaskActivity>();

		/**
		 * Filled only in the constructor, so it stays empty when full access is reported and then
		 * no row is disabled.
		 */
		protected final Set<EEatType> notAccessibleEatType = new HashSet<EEatType>();

		public EatTaskHistoryAdapter(Context context, OnTaskClickedListener onItemClickListener) {
			super(context, onItemClickListener);

			imageResourceIds.put(EEatType.LEFT_BREAST,       new ImageResourceIds(R.drawable.ic_eat, R.drawable.task_choice_layout_eat_rounded_corners_small));
			imageResourceIds.put(EEatType.RIGHT_BREAST,      new ImageResourceIds(R.drawable.ic_eat, R.drawable.task_choice_layout_eat_rounded_corners_small));
			imageResourceIds.put(EEatType.BOTTLE,            new ImageResourceIds(R.drawable.ic_eat, R.drawable.task_choice_layout_eat_rounded_corners_small));
			imageResourceIds.put(EEatType.COMPLEMENTARY_FOOD,new ImageResourceIds(R.drawable.ic_eat, R.drawable.task_choice_layout_eat_rounded_corners_small));

			AccessibilityManager accessibilityManager = new AccessibilityManager(context);

			if (!accessibilityManager.isFullAccessible()) {
				notAccessibleEatType.add(EEatType.BOTTLE);
				notAccessibleEatType.add(EEatType.COMPLEMENTARY_FOOD);
			}
		}

		/** {@inheritDoc} */
		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		/** {@inheritDoc} */
		@Override
		public long getItemId(int position) {
			return activities.get(position).getId();
		}

		/** {@inheritDoc} */
		@Override
		public int getItemCount() {
			return activities.size();
		}

		/** {@inheritDoc} */
		@Override
		public void setTaskItems(List<Task<EatTaskActivity>> tasks) {
			// Both collections are cleared so a new load replaces the rows instead of appending to
			// them.
			activities.clear();
			taskMapping.clear();

			for (Task<EatTaskActivity> task : tasks) {
				// A task with three activities contributes three rows, so positions index
				// activities, not tasks.
				activities.addAll(task.getTaskActivities());
				taskMapping.put(task.getId(), task);
			}

			// The activities' natural order decides row order, which detaches positions from task
			// order; taskMapping keeps the link back to tasks.
			Collections.sort(activities);

			notifyDataSetChanged();
		}

		/** {@inheritDoc} */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			EatTaskActivity activity = activities.get(position);
			ImageResourceIds ressourceIds = imageResourceIds.get(activity.getEatType());

			holder.historyTaskRowTitle.setText(context.getString(activity.getEatType().getResourceId()));
			holder.historyTaskRowImageView.setImageResource(ressourceIds.imageResourdeId);
			holder.historyTaskRowImageView.setBackgroundResource(ressourceIds.backgroundResourceId);
			holder.historyTaskRowDate.setText(GuiViewUtils.getDateRangeCalendar(activity.getStartTime(), activity.getEndTime(), context));

			String timeText = DateTimeUtils.getShortTime(activity.getStartTime());

			// A null end time, or one at or before the epoch, means the activity is still running:
			// the row reads start time, a dash and the pending text, and the postfix is hidden.
			if (activity.getEndTime() == null || activity.getEndTime().getTimeInMillis() <= 0) {
				timeText += " - " + pending;
				holder.historyTaskRowTimePostfix.setVisibility(View.INVISIBLE);
			} else {
				timeText += " - " + DateTimeUtils.getShortTime(activity.getEndTime());
				holder.historyTaskRowTimePostfix.setVisibility(View.VISIBLE);
			}
			holder.historyTaskRowTime.setText(timeText);
			
			// Set on every bind, in both directions, because a recycled holder may still carry the
			// other state.
			if (notAccessibleEatType.contains(activity.getEatType())) {
				holder.disabledView.setVisibility(View.VISIBLE);
			} else {
				holder.disabledView.setVisibility(View.GONE);
			}
		}

		/** {@inheritDoc} */
		@Override
		protected Task<EatTaskActivity> getSelectedTask(int position) {
			// Goes from position to activity to its task id to the owning task; an id missing from
			// the map yields null.
			return taskMapping.get(activities.get(position).getTaskId());
		}
	}
}

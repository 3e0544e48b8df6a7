/*
 * Shows the selected child's express breast milk activities for the chosen date, one row per
 * activity. The base class runs loadTasks off the UI thread and hands the result to setTaskItems,
 * which flattens each task's activities into one sorted list and maps task ids back to tasks for
 * click handling. Only the left and right breast types have icon entries, and every row gets the
 * disabled overlay when the accessibility check does not report full access.
 */
package de.quamerix.bcare.activities.fragments.history;

import android.content.Context;
import android.view.View;

import de.quamerix.bcare.activities.adapters.DefaultHistoryAdapter;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * History class for showing ExpressTask entries on the express task history tab fragment.<br>
 *  
 */
public class ExpressTaskHistoryFragment extends AbstractHistoryFragment<ExpressBreastMilkTaskActivity> {

	/** {@inheritDoc} */
	@Override
	protected List<Task<ExpressBreastMilkTaskActivity>> loadTasks(ServiceTask serviceTask) {
		// Uses the date loadTaskData stored just before it started the background load.
		return serviceTask.getExpressBreastMilkTasks(this.getSelectedChild(), currentSelectedDate);
	}

	/** {@inheritDoc} */
	@Override
	protected DefaultHistoryAdapter<ExpressBreastMilkTaskActivity> getHistoryAdapter(DefaultHistoryAdapter.OnTaskClickedListener onItemClickListener) {
		// Called by the base class only while no adapter exists yet, so this instance lives as
		// long as the retained fragment.
		return new ExpressTaskHistoryAdapter(getActivity(), onItemClickListener);
	}

	private class ExpressTaskHistoryAdapter extends DefaultHistoryAdapter<ExpressBreastMilkTaskActivity> {

		/**
		 * Looked up by the activity's type in onBindViewHolder; both entries share the express
		 * icon and background.
		 */
		private final Map<EEatType, ImageResourceIds> imageResourceIds = new HashMap<EEatType, ImageResourceIds>();

		/**
		 * Maps task id to task so getSelectedTask can resolve a row; a repeated id keeps the last
		 * task.
		 */
		private final Map<Integer, Task<ExpressBreastMilkTaskActivity>> taskMapping = new HashMap<Integer, Task<ExpressBreastMilkTaskActivity>>();
		private final List<ExpressBreastMilkTaskActivity>         activities = new ArrayList<ExpressBreastMilkTaskActivity>();
		
		/**
		 * Read once in the constructor and applied to all rows alike, not to chosen types.
		 */
		private final boolean isFullAccessible;
		
		public ExpressTaskHistoryAdapter(Context context, OnTaskClickedListener onItemClickListener) {
			super(context, onItemClickListener);

			imageResourceIds.put(EEatType.LEFT_BREAST,  new ImageResourceIds(R.drawable.ic_express, R.drawable.task_choice_layout_express_rounded_corners_small));
			imageResourceIds.put(EEatType.RIGHT_BREAST, new ImageResourceIds(R.drawable.ic_express, R.drawable.task_choice_layout_express_rounded_corners_small));
			
			AccessibilityManager accessibilityManager = new AccessibilityManager(context);
			isFullAccessible = accessibilityManager.isFullAccessible();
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
		public void setTaskItems(List<Task<ExpressBreastMilkTaskActivity>> tasks) {
			// Clearing both keeps the activity list and the id map in step on every reload.
			activities.clear();
			taskMapping.clear();
			
			for (Task<ExpressBreastMilkTaskActivity> task : tasks) {
				// Each activity becomes its own row; the map entry lets that row find its task
				// again after sorting.
				activities.addAll(task.getTaskActivities());
				taskMapping.put(task.getId(), task);
			}

			// The activities' natural order decides row order, independent of the order in which
			// tasks were loaded.
			Collections.sort(activities);

			notifyDataSetChanged();
		}

		/** {@inheritDoc} */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			ExpressBreastMilkTaskActivity activity = activities.get(position);
			ImageResourceIds ressourceIds = imageResourceIds.get(activity.getType());

			holder.historyTaskRowTitle.setText(context.getString(activity.getType().getResourceId()));
			holder.historyTaskRowImageView.setImageResource(ressourceIds.imageResourdeId);
			holder.historyTaskRowImageView.setBackgroundResource(ressourceIds.backgroundResourceId);
			holder.historyTaskRowDate.setText(GuiViewUtils.getDateRangeCalendar(activity.getStartTime(), activity.getEndTime(), context));

			String timeText = DateTimeUtils.getShortTime(activity.getStartTime());

			// A missing end time, or one at or before the epoch, marks the activity as running, so
			// the pending text replaces the end time and the postfix is hidden.
			if (activity.getEndTime() == null || activity.getEndTime().getTimeInMillis() <= 0) {
				timeText += " - " + pending;
				holder.historyTaskRowTimePostfix.setVisibility(View.INVISIBLE);
			} else {
				timeText += " - " + DateTimeUtils.getShortTime(activity.getEndTime());
				holder.historyTaskRowTimePostfix.setVisibility(View.VISIBLE);
			}
			
			holder.historyTaskRowTime.setText(timeText);
			// Set on every bind because recycled holders may carry the other visibility.
			holder.disabledView.setVisibility(isFullAccessible ? View.GONE : View.VISIBLE);
		}

		/** {@inheritDoc} */
		@Override
		protected Task<ExpressBreastMilkTaskActivity> getSelectedTask(int position) {
			// Returns null if the activity's task id is not among the loaded tasks.
			return taskMapping.get(activities.get(position).getTaskId());
		}
	}
}

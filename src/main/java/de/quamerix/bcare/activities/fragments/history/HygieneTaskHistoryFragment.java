/*
 * Shows the selected child's bath and diaper hygiene activities for the chosen date, one row per
 * activity. The base class calls loadTasks in the background and then setTaskItems, which flattens
 * the activities of all tasks into one sorted list and records each task by id so a clicked row
 * can reach its task. Both hygiene types share one icon, and every row is overlaid as disabled
 * when the accessibility check does not report full access.
 */
package de.quamerix.bcare.activities.fragments.history;

import android.content.Context;
import android.view.View;

import de.quamerix.bcare.activities.adapters.DefaultHistoryAdapter;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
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
 * History class for showing bath and diaper hygiene entries on the hygiene task history tab fragment.<br>
 *  
 */
public class HygieneTaskHistoryFragment extends AbstractHistoryFragment<HygieneTaskActivity> {

	/** {@inheritDoc} */
	@Override
	protected List<Task<HygieneTaskActivity>> loadTasks(ServiceTask serviceTask) {
		// Reads currentSelectedDate, set by loadTaskData right before the background load starts.
		return serviceTask.getHygieneTasks(this.getSelectedChild(), currentSelectedDate);
	}

	/** {@inheritDoc} */
	@Override
	protected DefaultHistoryAdapter<HygieneTaskActivity> getHistoryAdapter(DefaultHistoryAdapter.OnTaskClickedListener onItemClickListener) {
		// The base class only calls this while its adapter is still null, so the adapter survives
		// view recreation of the retained fragment.
		return new HygieneTaskActivityAdapter(getActivity(), onItemClickListener);
	}

	private class HygieneTaskActivityAdapter extends DefaultHistoryAdapter<HygieneTaskActivity> {

		/**
		 * Holds entries for bath and diaper only; onBindViewHolder looks up each row by its
		 * hygiene type.
		 */
		private final Map<EHygieneType, ImageResourceIds> imageResourceIds = new HashMap<EHygieneType, ImageResourceIds>();

		/**
		 * Task id to task, rebuilt on each load; with duplicate ids the last task stays.
		 */
		private final Map<Integer, Task<HygieneTaskActivity>> taskMapping = new HashMap<Integer, Task<HygieneTaskActivity>>();
		private final List<HygieneTaskActivity>         activities = new ArrayList<HygieneTaskActivity>();

		/**
		 * Fixed at construction, so every row shares one disabled state for this adapter's
		 * lifetime.
		 */
		private final boolean isFullAccessible;

		public HygieneTaskActivityAdapter(Context context, OnTaskClickedListener onItemClickListener) {
			super(context, onItemClickListener);

			imageResourceIds.put(EHygieneType.BATH,  new ImageResourceIds(R.drawable.ic_hygiene, R.drawable.task_choice_layout_hygiene_rounded_corners_small));
			imageResourceIds.put(EHygieneType.DIAPER, new ImageResourceIds(R.drawable.ic_hygiene, R.drawable.task_choice_layout_hygiene_rounded_corners_small));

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
		public void setTaskItems(List<Task<HygieneTaskActivity>> tasks) {
			// Both are emptied first so the list and the map always describe the same load.
			activities.clear();
			taskMapping.clear();

			for (Task<HygieneTaskActivity> task : tasks) {
				// Every activity turns into one row, so a task with two activities fills two
				// positions.
				activities.addAll(task.getTaskActivities());
				taskMapping.put(task.getId(), task);
			}

			// Sorting uses the activities' natural order; after it only taskMapping ties a row to
			// its task.
			Collections.sort(activities);

			notifyDataSetChanged();
		}

		/** {@inheritDoc} */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			HygieneTaskActivity activity = activities.get(position);
			ImageResourceIds ressourceIds = imageResourceIds.get(activity.getHygieneType());

			holder.historyTaskRowTitle.setText(context.getString(activity.getHygieneType().getResourceId()));
			holder.historyTaskRowImageView.setImageResource(ressourceIds.imageResourdeId);
			holder.historyTaskRowImageView.setBackgroundResource(ressourceIds.backgroundResourceId);
			holder.historyTaskRowDate.setText(GuiViewUtils.getDateRangeCalendar(activity.getStartTime(), activity.getEndTime(), context));

			String timeText = DateTimeUtils.getShortTime(activity.getStartTime());

			// An end time that is null or not after the epoch counts as still running; the row
			// then shows start time, a dash and the pending text, with the postfix hidden.
			if (activity.getEndTime() == null || activity.getEndTime().getTimeInMillis() <= 0) {
				timeText += " - " + pending;
				holder.historyTaskRowTimePostfix.setVisibility(View.INVISIBLE);
			} else {
				timeText += " - " + DateTimeUtils.getShortTime(activity.getEndTime());
				holder.historyTaskRowTimePostfix.setVisibility(View.VISIBLE);
			}
			holder.historyTaskRowTime.setText(timeText);
			// Set on each bind so a recycled holder never keeps a stale overlay state.
			holder.disabledView.setVisibility(isFullAccessible ? View.GONE : View.VISIBLE);
		}

		/** {@inheritDoc} */
		@Override
		protected Task<HygieneTaskActivity> getSelectedTask(int position) {
			// Resolves position to activity, then its task id to the loaded task; an unknown id
			// gives null.
			return taskMapping.get(activities.get(position).getTaskId());
		}
	}
}

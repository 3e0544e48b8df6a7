/*
 * Fills a reminder row for a task: setViewData shows the task type's string resource as the title,
 * a fixed prefix plus the time text as the second line, and a sound marker when the reminder has a
 * sound URI.
 */
package de.quamerix.bcare.activities.adapters.reminder;

import android.content.Context;
import android.view.View;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.utils.DateTimeUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter for task reminder list.
 */
public class TaskReminderlistAdapter extends AbstractBaseReminderAdapter<TaskReminder>
{
	private final String reminderAfterText;

	/**
	 * Constructor.
	 *
	 * @param   context               Context of this adapter
	 *
	 * @param   alarmClickedListener  listener that is called, if a reminder
	 *                                entry of this adapter is clicked
	 */
	public TaskReminderlistAdapter(Context context,
								   OnReminderClickedListener<TaskReminder> alarmClickedListener,
								   ReminderActivatedListener<TaskReminder> alarmActivatedListener)
	{
		super(context, alarmClickedListener, alarmActivatedListener);

		// Loaded once from the context and reused for every bound row.
		this.reminderAfterText = context.getString(R.string.text_reminder_time_text);
	}

	@Override
	protected void setViewData(AbstractBaseReminderAdapter<TaskReminder>.ViewHolder holder, TaskReminder reminder)
	{
		holder.alarmTitle.setText(reminder.getAlarmForTaskType().getResourceId());
		// The date field is not used for tasks.
		holder.alarmDate.setVisibility(View.GONE);
		holder.alarmSecondRowText.setText(this.reminderAfterText + " " + DateTimeUtils.getStatisticTimeText(this.context, reminder.getTime()));

		// Both branches set the visibility, since a recycled holder may still show the marker from
		// the row it bound before.
		if (StringUtils.isNotEmpty(reminder.getSoundUri()))
		{
			holder.reminderRowSoundImage.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.reminderRowSoundImage.setVisibility(View.GONE);
		}
	}
}

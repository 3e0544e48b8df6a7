/*
 * Fills a reminder row for a checkup: the base adapter binds the active toggle and then calls
 * setViewData, which writes the checkup name, the short date of the reminder time, and a range
 * built from the first and last date.
 */
package de.quamerix.bcare.activities.adapters.reminder;

import android.content.Context;

import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Adapter for checkup reminder list.
 */
public class CheckupReminderlistAdapter extends AbstractBaseReminderAdapter<CheckupReminder>
{
	private final Locale locale;

	/**
	 * Constructor.
	 *
	 * @param   context               Context of this adapter
	 *
	 * @param   alarmClickedListener  listener that is called, if a reminder
	 *                                entry of this adapter is clicked
	 */
	public CheckupReminderlistAdapter(Context context,
									  OnReminderClickedListener<CheckupReminder> alarmClickedListener,
									  ReminderActivatedListener<CheckupReminder> alarmActivatedListener)
	{
		super(context, alarmClickedListener, alarmActivatedListener);

		// Read once here, so month names keep the default locale from construction time even if
		// the default later changes.
		this.locale = Locale.getDefault();
	}

	@Override
	protected void setViewData(AbstractBaseReminderAdapter<CheckupReminder>.ViewHolder holder, CheckupReminder reminder)
	{
		holder.alarmTitle.setText(reminder.getCheckupName());

		Calendar calendar = DateTimeUtils.getCalendar(reminder.getTime());
		holder.alarmDate.setText(DateTimeUtils.getShortDate(calendar));

		calendar = DateTimeUtils.getCalendar(reminder.getFirstDate());
		// The start of the range is the day, a dot and the short month name without a year; only
		// the end below adds the year.
		String fromText = calendar.get(Calendar.DAY_OF_MONTH) + ". " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, this.locale);

		calendar = DateTimeUtils.getCalendar(reminder.getLastDate());
		String toText = calendar.get(Calendar.DAY_OF_MONTH) + ". " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, this.locale) + " " + calendar.get(Calendar.YEAR);
		holder.alarmSecondRowText.setText(fromText + " - " + toText);
	}
}

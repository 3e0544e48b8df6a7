/*
 * Builds, shifts and schedules checkup reminders for one child. createCheckupReminder wipes the
 * child's existing checkup reminders and their alarms, derives one reminder per checkup date range
 * returned for a locale, saves them in one batch and schedules them. updateCheckupReminder shifts
 * the stored reminders by an offset and reschedules them. Scheduling first cancels the alarms for
 * the given reminders, and alarms are told apart by an intent category built from the child id and
 * the checkup name.
 */
package de.quamerix.bcare.services.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.services.daos.CheckupReminderDao;
import de.quamerix.bcare.services.daos.model.CheckupAlarmDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ServiceCheckupReminder extends AbstractServiceReminder<CheckupReminder, CheckupReminderDao>
{

    public ServiceCheckupReminder(Context context)
    {
        super(new CheckupReminderDao(context), context);
    }

    /**
     * time is a lead time in milliseconds taken off each checkup's first date, and hour and minute
     * set the clock time on the day that results. The result is ERROR when the locale yields no
     * dates or the batch save fails, ALARM_IN_THE_PAST when any computed alarm has already passed,
     * and SUCCESS otherwise.
     */
    public ECheckupReminderCreationStatus createCheckupReminder(Child child, Locale locale, long time, int hour, int minute)
    {
        final List<CheckupReminder> reminders;
        final List<CheckupAlarmDate> checkupDates;
        Calendar birth, calendar;
        long birthDate;
        boolean alarmInThePast;
        ECheckupReminderCreationStatus toReturn;
        int[] reminderIds;

        reminders = getCheckupReminders(child.getId());

        if (!reminders.isEmpty())
        {
            // Alarms are cancelled before the rows are deleted, while the old reminders are still
            // at hand to rebuild the matching intents.
            removeAlarmsFromAlarmManager(reminders);

            reminderIds = new int[reminders.size()];

            for (int i = 0; i < reminders.size(); i++)
            {
                reminderIds[i] = reminders.get(i).getId();
            }

            getDao().delete(reminderIds);
            // The cleared list is reused to collect the new reminders, so the save below sees only
            // freshly built ones.
            reminders.clear();
        }

        alarmInThePast = false;

        checkupDates = getCheckUpReminderDates(locale);

        for (CheckupAlarmDate checkupDate : checkupDates)
        {
            birth = child.getBirthday();
            // The birthday is cut to local midnight so that the day offsets land on whole days.
            birthDate = new GregorianCalendar(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), 0, 0, 0).getTimeInMillis();

            CheckupReminder checkupReminder = new CheckupReminder(child.getId(), checkupDate.getCheckupName(), checkupDate.getCheckupType());
            // Checkup offsets are counted in days, and 86400000 ms is one day. Example: an offset
            // of 28 days adds 2,419,200,000 ms to the birth midnight.
            checkupReminder.setFirstDate(birthDate + (checkupDate.getFirstDate() * 86400000L));
            checkupReminder.setLastDate(birthDate + (checkupDate.getLastDate() * 86400000L));

            calendar = Calendar.getInstance();
            // Example: a lead time of 86400000 with hour 9 and minute 30 gives an alarm at 09:30
            // on the day before the first date.
            calendar.setTimeInMillis(checkupReminder.getFirstDate() - time);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            checkupReminder.setTime(calendar.getTimeInMillis());
            // A reminder is active only when its alarm moment is now or later. Past reminders are
            // still saved, but flagged inactive.
            checkupReminder.setActive(Calendar.getInstance().compareTo(calendar) <= 0);

            if (!checkupReminder.isActive())
            {
                alarmInThePast = true;
            }

            checkupReminder.setCountry(checkupDate.getCountry());
            reminders.add(checkupReminder);
        }

        // The check short-circuits, so an empty list never reaches the DAO.
        if (!reminders.isEmpty() && getDao().saveReminders(reminders))
        {
            updateAlarmManager(reminders, child);

            if (!alarmInThePast)
            {
                toReturn = ECheckupReminderCreationStatus.SUCCESS;
            }
            else
            {
                toReturn = ECheckupReminderCreationStatus.ALARM_IN_THE_PAST;
            }
        }
        else
        {
            toReturn = ECheckupReminderCreationStatus.ERROR;
        }

        return toReturn;
    }

    /**
     * Shifts every stored checkup reminder of the child by time milliseconds while keeping each
     * alarm's clock time. Each reminder is written back and the set is rescheduled. Returns true
     * if any shifted alarm now lies in the past, and false with nothing scheduled when the child
     * has no reminders.
     */
    public boolean updateCheckupReminder(Child child, long time)
    {
        final List<CheckupReminder> toUpdate;
        Calendar calendar;
        int hour;
        int minute;
        boolean alarmInThePast;

        toUpdate = getCheckupReminders(child.getId());
        alarmInThePast = false;

        for (CheckupReminder reminder : toUpdate)
        {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminder.getTime());
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            // The alarm is cut to midnight, shifted, and then given back its original hour and
            // minute. This keeps the wall-clock time even across a daylight-saving change, so an
            // alarm at 08:15 shifted by 7 days stays at 08:15.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.setTimeInMillis(calendar.getTimeInMillis() + time);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            reminder.setTime(calendar.getTimeInMillis());
            reminder.setFirstDate(reminder.getFirstDate() + time);
            reminder.setLastDate(reminder.getLastDate() + time);
            reminder.setActive(Calendar.getInstance().compareTo(calendar) <= 0);

            if (!reminder.isActive())
            {
                alarmInThePast = true;
            }

            getDao().updateReminder(reminder);
        }

        if (!toUpdate.isEmpty())
        {
            updateAlarmManager(toUpdate, child);
        }

        return alarmInThePast;
    }

    public List<CheckupReminder> getCheckupReminders(int childId)
    {
        return getDao().getAllCheckupAlarms(childId);
    }

    /**
     * Reloads the child's reminders from the DAO and reschedules them. Nothing happens for an
     * empty list.
     */
    public void updateAlarmManager(Child child)
    {
        final List<CheckupReminder> reminders = getCheckupReminders(child.getId());

        if (!reminders.isEmpty())
        {
            updateAlarmManager(reminders, child);
        }
    }

    public List<CheckupAlarmDate> getCheckUpReminderDates(final Locale locale)
    {
        return getDao().getCheckUpAlarmDates(locale);
    }

    public List<Locale> getAllCheckupDateCountries()
    {
        return getDao().getAllCheckupDateCountries();
    }

    @Override
    public void updateAlarmManager(List<CheckupReminder> reminders, Child child)
    {
        final AlarmManager alarmManager;
        Intent alarmIntent;
        PendingIntent pendingIntent;
        long currentTimeMillis;

        // Because all alarms are cleared first, a reminder that has become inactive or has passed
        // loses its old alarm even though the loop below skips it.
        removeAlarmsFromAlarmManager(reminders);

        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        currentTimeMillis = Calendar.getInstance().getTimeInMillis();

        // only schedule active reminders that still lie in the future
        for (CheckupReminder reminder : reminders)
        {
            if (reminder.isActive() && currentTimeMillis < reminder.getTime())
            {
                alarmIntent = createAlarmIntent(reminder);
                alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_for", reminder.getCheckupName());
                alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_elapsed_time", reminder.getTime());
                alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_checkup_first_date", reminder.getFirstDate());
                alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_checkup_last_date", reminder.getLastDate());
                alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_checkup_type", reminder.getCheckupType().getId());

                addAlarmIntentCategory(alarmIntent, reminder);

                // The request code is always 0, so the category keyed by child and checkup name is
                // what separates alarms. FLAG_CANCEL_CURRENT replaces an earlier one with the same
                // name.
                pendingIntent = PendingIntent.getBroadcast(getContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getTime(), pendingIntent);
            }
        }
    }

    /**
     * Cancels one alarm per checkup name, since reminders with the same name map to the same
     * category. Intent matching for cancel compares component and categories but not extras, so
     * the rebuilt intent can carry fewer extras than the scheduled one.
     */
    @Override
    public void removeAlarmsFromAlarmManager(List<CheckupReminder> checkupReminders)
    {
        final AlarmManager alarmManager;
        final Set<String> processedTypes;
        Intent intent;
        PendingIntent pendingIntent;

        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        processedTypes = new HashSet<String>();

        for (CheckupReminder reminder : checkupReminders)
        {
            if (!processedTypes.contains(reminder.getCheckupName()))
            {
                intent = createAlarmIntent(reminder);
                addAlarmIntentCategory(intent, reminder);
                pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                processedTypes.add(reminder.getCheckupName());
            }
        }
    }

    /**
     * The child id in the category keeps the same checkup name apart for different children.
     */
    private void addAlarmIntentCategory(Intent intent, CheckupReminder reminder)
    {
        intent.addCategory(CheckupReminder.class.getName() + "_" + reminder.getChildId() + "_" + reminder.getCheckupName());
    }

    /**
     * Outcome returned by createCheckupReminder.
     */
    public enum ECheckupReminderCreationStatus
    {
        SUCCESS,
        ALARM_IN_THE_PAST,
        ERROR
    }
}

/*
 * Base for reminder services. It holds a DAO and an Android context, checks reminders before
 * passing saves and updates to the DAO, and builds the broadcast intent for AlarmReceiver that
 * subclasses extend with their own extras and categories. Subclasses decide how alarms are
 * registered and cancelled through the two abstract methods.
 */
package de.quamerix.bcare.services.reminder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.BaseReminder;
import de.quamerix.bcare.receivers.AlarmReceiver;
import de.quamerix.bcare.services.daos.BaseReminderDao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractServiceReminder<Reminder extends BaseReminder, Dao extends BaseReminderDao<Reminder>>
{
    private final Dao dao;
    private final Context context;

    public AbstractServiceReminder(Dao dao, Context context)
    {
        this.dao = dao;
        this.context = context;
    }

    protected Dao getDao()
    {
        return this.dao;
    }

    protected Context getContext()
    {
        return this.context;
    }

    /**
     * Only reminders with a positive child id reach the DAO. A negative id from the DAO means
     * failure and yields null; otherwise the same object is returned with its new id set. A child
     * id of 0 or less logs an error and returns null.
     */
    public Reminder saveReminder(Reminder taskReminder)
    {
        Reminder result = null;

        if (taskReminder.getChildId() > 0)
        {
            int taskReminderId = this.dao.saveReminder(taskReminder);

            if (taskReminderId < 0)
            {
                result = null;
            }
            else
            {
                result = taskReminder;
                taskReminder.setId(taskReminderId);
            }
        }
        else
        {
            Log.e("BCARE", "ChildId not set!");
        }

        return result;
    }

    /**
     * Both ids must be positive, because an update needs an existing row for an assigned child.
     * Otherwise false is returned and the DAO is never called.
     */
    public boolean updateReminder(Reminder taskReminder)
    {
        boolean result;

        if (taskReminder.getChildId() > 0 && taskReminder.getId() > 0)
        {
            result = this.dao.updateReminder(taskReminder);
        }
        else
        {
            result = false;
            Log.e("BCARE", "ChildId and/or id not set!");
        }

        return result;
    }

    public boolean delete(int reminderId)
    {
        return this.dao.delete(reminderId);
    }

    protected Intent createAlarmIntent(Reminder reminder)
    {
        final Intent alarmIntent;

        alarmIntent = new Intent(getContext(), AlarmReceiver.class);
        alarmIntent.putExtra("de.quamerix.bcare.activities.constants.child_id", reminder.getChildId());
        alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_id", reminder.getId());
        alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_type", reminder.getAlarmType().getId());

        // The sound extra is added only for a non-empty URI, so without one the receiver sees no
        // sound key at all.
        if (StringUtils.isNotEmpty(reminder.getSoundUri()))
        {
            alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_sound", reminder.getSoundUri());
        }

        return alarmIntent;
    }

    public abstract void updateAlarmManager(List<Reminder> reminders, Child child);

    public abstract void removeAlarmsFromAlarmManager(List<Reminder> taskReminders);
}

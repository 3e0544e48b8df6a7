/*
 * Schedules task reminders that fire a set interval after a child's most recent matching activity.
 * For each active reminder, updateAlarmManager finds the latest running activity of the reminder's
 * kind through the eat, hygiene or health services. For other kinds it takes the last activity of
 * the last task of that type. It then sets a wakeup at that activity's end time plus the
 * reminder's interval. The activity-based entry points map an activity to an ETaskActivityType,
 * load the child's reminders of that type, and reschedule or cancel them. Alarms are cancelled
 * before rescheduling and are keyed by a category built from the alarm-for class and the reminder
 * id.
 */
package de.quamerix.bcare.services.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.daos.TaskReminderDao;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceTaskReminder extends AbstractServiceReminder<TaskReminder, TaskReminderDao>
{
    private static final Map<ETaskActivityType, EEatType> TASK_REMINDER_EAT_TYPE_MAPPING = new HashMap<ETaskActivityType, EEatType>();
    static
    {
        TASK_REMINDER_EAT_TYPE_MAPPING.put(ETaskActivityType.BREAST_FEEDING, EEatType.LEFT_BREAST);
        TASK_REMINDER_EAT_TYPE_MAPPING.put(ETaskActivityType.BREAST_FEEDING, EEatType.LEFT_BREAST);
        TASK_REMINDER_EAT_TYPE_MAPPING.put(ETaskActivityType.BREAST_FEEDING, EEatType.LEFT_BREAST);
        TASK_REMINDER_EAT_TYPE_MAPPING.put(ETaskActivityType.BREAST_FEEDING, EEatType.LEFT_BREAST);
    }

    public ServiceTaskReminder(Context context)
    {
        super(new TaskReminderDao(context), context);
    }

    /**
     * Looks up reminders in the DAO, filtered by child and by reminder activity type.
     */
    public List<TaskReminder> getAllTaskReminders(int childId, ETaskActivityType taskActivityType)
    {
        return getDao().getAllTaskAlarms(childId, taskActivityType);
    }

    /**
     * The activity only selects the reminder type. Reminders of that type are reloaded for the
     * child and rescheduled, and nothing happens when there are none.
     */
    public <TaskActivity extends BaseTaskActivity> void updateAlarmManager(Child child, TaskActivity taskActivity)
    {
        final List<TaskReminder> reminders;

        reminders = getAllTaskReminders(child.getId(), getTaskReminderTypeFromTaskActivity(taskActivity));

        if (!reminders.isEmpty())
        {
            updateAlarmManager(reminders, child);
        }
    }

    @Override
    public void updateAlarmManager(List<TaskReminder> reminders, Child child)
    {
        final AlarmManager alarmManager;
        final ServiceTask serviceTask;
        final Calendar calendar;
        long currentTimeMillis;
        Intent alarmIntent;
        PendingIntent pendingIntent;
        Task<BaseTaskActivity> task;
        BaseTaskActivity taskActivity;
        ETaskActivityType alarmForTask;

        // Because everything is cancelled first, inactive reminders and reminders whose target
        // time has passed also lose any earlier alarm.
        removeAlarmsFromAlarmManager(reminders);

        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        serviceTask = new ServiceTask(getContext());
        calendar = Calendar.getInstance();
        // One timestamp serves the whole loop, so every reminder is compared against the same
        // moment.
        currentTimeMillis = calendar.getTimeInMillis();

        for (TaskReminder reminder : reminders)
        {
            if (reminder.isActive())
            {
                taskActivity = null;
                task = null;

                // The reminder's task type decides the lookup. Eat, hygiene and health activities
                // are found directly by sub-type, and any other type goes through the last running
                // task.
                alarmForTask = reminder.getAlarmForTaskType();

                if (alarmForTask.getTaskType() == ETaskType.EAT)
                {
                    // For breast feeding both the left and the right breast count, so whichever
                    // side was used last sets the base time.
                    taskActivity = new ServiceEatTaskActivity(getContext()).getLastRunningEatTaskActivity(child.getId(), getEatTypes(alarmForTask));
                }
                else if (alarmForTask.getTaskType() == ETaskType.HYGIENE)
                {
                    taskActivity = new ServiceHygieneTaskActivity(getContext()).getLastRunningHygieneTaskActivity(child.getId(), getHygieneType(alarmForTask));
                }
                else if (alarmForTask.getTaskType() == ETaskType.HEALTH)
                {
                    taskActivity = new ServiceHealthTaskActivity(getContext()).getLastRunningHealthTaskActivity(child.getId(), getHealthType(alarmForTask));
                }
                else
                {
                    task = serviceTask.getLastRunningTask(child.getId(), alarmForTask.getTaskType());
                }

                // for other task types the alarm is based on the last activity of a finished task
                if (task != null && !task.isRunning() && !task.getTaskActivities().isEmpty())
                {
                    // If the task is still running or has no activities, taskActivity stays null
                    // and no alarm is set for this reminder.
                    taskActivity = task.getLastTaskActivity();
                }

                // The target is the activity's end time plus the reminder time. Example: an
                // activity that ended at 10:00 with a reminder time of 10800000 gives an alarm at
                // 13:00, which is scheduled only if now is before 13:00.
                if (taskActivity != null
                        && currentTimeMillis < taskActivity.getEndTime().getTimeInMillis() + reminder.getTime())
                {
                    alarmIntent = createAlarmIntent(reminder);
                    alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_for", reminder.getAlarmForTaskType().getId());
                    // The receiver gets the activity's end time as its elapsed-time base, not the
                    // alarm moment.
                    alarmIntent.putExtra("de.quamerix.bcare.activities.constants.alarm_elapsed_time", taskActivity.getEndTime().getTimeInMillis());

                    addAlarmIntentCategory(alarmIntent, reminder);

                    // The request code is always 0, so the category keyed by reminder id keeps
                    // alarms apart. FLAG_CANCEL_CURRENT replaces any pending intent with the same
                    // category.
                    pendingIntent = PendingIntent.getBroadcast(getContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmManager.set(
                            AlarmManager.RTC_WAKEUP,
                            taskActivity.getEndTime().getTimeInMillis() + reminder.getTime(),
                            pendingIntent
                    );
                }
            }
        }
    }

    /**
     * Rebuilds an intent that matches each scheduled one by component and category, then cancels
     * both the alarm and the pending intent. The alarm-for extra plays no part in the match.
     */
    @Override
    public void removeAlarmsFromAlarmManager(List<TaskReminder> taskReminders)
    {
        final AlarmManager alarmManager;
        final Set<Object> processedTypes;
        Intent intent;
        PendingIntent pendingIntent;

        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        processedTypes = new HashSet<Object>();

        for (TaskReminder reminder : taskReminders)
        {
            if (!processedTypes.contains(reminder.getAlarmForTaskType()))
            {
                intent = createAlarmIntent(reminder);
                intent.putExtra("de.quamerix.bcare.activities.constants.alarm_for", reminder.getAlarmForTaskType().getId());
                addAlarmIntentCategory(intent, reminder);
                pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                processedTypes.add(reminder.getAlarmForTaskType().getTaskType());
            }
        }
    }

    /**
     * Cancels the alarms of the child's reminders for the activity's reminder type and schedules
     * nothing new.
     */
    public <TaskActivity extends BaseTaskActivity> void removeAlarmsForTaskFromAlarmManager(TaskActivity activity, Child child)
    {
        List<TaskReminder> reminders = getAllTaskReminders(child.getId(), getTaskReminderTypeFromTaskActivity(activity));
        removeAlarmsFromAlarmManager(reminders);
    }

    private void addAlarmIntentCategory(Intent intent, TaskReminder reminder)
    {
        // The category joins the alarm-for type's class name with the reminder id, so each
        // reminder id has its own alarm slot.
        intent.addCategory(reminder.getAlarmForTaskType().getClass().getName() + "_" + reminder.getId());
    }

    /**
     * BREAST_FEEDING maps to both breasts and BOTTLE to bottle, while any other value falls
     * through to complementary food. It is only reached for EAT task types.
     */
    private EEatType[] getEatTypes(final ETaskActivityType taskReminderType)
    {
        final EEatType[] types;

        if (taskReminderType == ETaskActivityType.BREAST_FEEDING)
        {
            types = new EEatType[] { EEatType.LEFT_BREAST, EEatType.RIGHT_BREAST };
        }
        else if (taskReminderType == ETaskActivityType.BOTTLE)
        {
            types = new EEatType[] { EEatType.BOTTLE };
        }
        else
        {
            types = new EEatType[] { EEatType.COMPLEMENTARY_FOOD };
        }

        return types;
    }

    /**
     * BATH maps to bath, and any other value falls through to diaper.
     */
    private EHygieneType getHygieneType(ETaskActivityType taskReminderType)
    {
        final EHygieneType type;

        if (taskReminderType == ETaskActivityType.BATH)
        {
            type = EHygieneType.BATH;
        }
        else
        {
            type = EHygieneType.DIAPER;
        }

        return type;
    }

    /**
     * MEDICINE maps to medicine, and any other value falls through to sleep.
     */
    private EHealthType getHealthType(ETaskActivityType taskReminderType)
    {
        final EHealthType type;

        if (taskReminderType == ETaskActivityType.MEDICINE)
        {
            type = EHealthType.MEDICINE;
        }
        else
        {
            type = EHealthType.SLEEP;
        }

        return type;
    }

    /**
     * Maps an activity back to a reminder type, the reverse of the three helpers above. Eat
     * activities map by eat type, where anything other than bottle or complementary food counts as
     * BREAST_FEEDING. Express activities map to EXPRESS, and hygiene and health activities map by
     * sub-type. Any other activity class becomes PLAY. An unknown hygiene or health sub-type
     * throws IllegalArgumentException instead of falling back.
     */
    private ETaskActivityType getTaskReminderTypeFromTaskActivity(BaseTaskActivity taskActivity)
    {
        ETaskActivityType result;

        if (taskActivity instanceof EatTaskActivity)
        {
            EatTaskActivity eatTaskActivity = (EatTaskActivity) taskActivity;

            if (eatTaskActivity.getEatType() == EEatType.BOTTLE)
            {
                result = ETaskActivityType.BOTTLE;
            }
            else if (eatTaskActivity.getEatType() == EEatType.COMPLEMENTARY_FOOD)
            {
                result = ETaskActivityType.COMPLEMENTARY_FOOD;
            }
            else
            {
                result = ETaskActivityType.BREAST_FEEDING;
            }
        }
        else if (taskActivity instanceof ExpressBreastMilkTaskActivity)
        {
            result = ETaskActivityType.EXPRESS;
        }
        else if (taskActivity instanceof HygieneTaskActivity)
        {
            HygieneTaskActivity hygieneTaskActivity = (HygieneTaskActivity) taskActivity;

            if (hygieneTaskActivity.getHygieneType() == EHygieneType.BATH)
            {
                result = ETaskActivityType.BATH;
            }
            else if (hygieneTaskActivity.getHygieneType() == EHygieneType.DIAPER)
            {
                result = ETaskActivityType.DIAPER;
            }
            else
            {
                throw new IllegalArgumentException("Unknown \"" + hygieneTaskActivity.getHygieneType() + "\" value for hygiene type!");
            }
        }
        else if (taskActivity instanceof HealthTaskActivity)
        {
            HealthTaskActivity healthTaskActivity = (HealthTaskActivity) taskActivity;

            if (healthTaskActivity.getHealthType() == EHealthType.MEDICINE)
            {
                result = ETaskActivityType.MEDICINE;
            }
            else if (healthTaskActivity.getHealthType() == EHealthType.SLEEP)
            {
                result = ETaskActivityType.SLEEP;
            }
            else
            {
                throw new IllegalArgumentException("Unknown \"" + healthTaskActivity.getHealthType() + "\" value for health type!");
            }
        }
        else
        {
            result = ETaskActivityType.PLAY;
        }

        return result;
    }
}

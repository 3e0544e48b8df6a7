/*
 * Task reminder for one child that names which task activity it alerts for; its base type starts
 * as TASK_REMINDER.
 */
package de.quamerix.bcare.model.reminder;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;

/**
 * Model of a task reminder. Use this class to wrap the data of a task reminder.
 */
public class TaskReminder extends BaseReminder {

    /**
     * Both constructors overwrite the BOTTLE default, so the field holds only what the caller
     * passed, possibly null.
     */
    private ETaskActivityType alarmForTaskType = ETaskActivityType.BOTTLE;

    public TaskReminder(final int ID, final int childId, final ETaskActivityType alarmForTaskType) {
        super(ID, childId, EReminderType.TASK_REMINDER);
        this.alarmForTaskType = alarmForTaskType;
    }

    public TaskReminder(final int childId, final ETaskActivityType alarmForTaskType) {
        this(-1, childId, alarmForTaskType);
    }

    public ETaskActivityType getAlarmForTaskType() {
        return alarmForTaskType;
    }

    public void setAlarmForTaskType(final ETaskActivityType eTaskAlarmType) {
        alarmForTaskType = eTaskAlarmType;
    }
}

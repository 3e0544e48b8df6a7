/*
 * Supplies the task-specific step for the shared alarm handler: it builds a TaskReminder from the
 * current cursor row. The reminder combines the alarm id, the child id and the task activity type
 * stored with the alarm.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms.EAlarmsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskAlarms.ETaskAlarmsColumn;
import de.quamerix.bcare.model.reminder.TaskReminder;

public class ResultSetHandlerTaskAlarm extends ResultSetHandlerBaseAlarm<TaskReminder> {


    @Override
    protected TaskReminder createAlarm(int alarmId, int childId, EReminderType reminderType, Cursor cursor) {

        // The activity type comes from the stored task type code, converted through
        // ETaskActivityType.getType.
        ETaskActivityType activityType = ETaskActivityType.getType(cursor.getInt(cursor.getColumnIndex(ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE.name())));

        // The alarm and child ids are read again from the alarm columns of the current row, not
        // taken from the method parameters.
        return new TaskReminder(cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.ID.name())), cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.CHILD_ID.name())), activityType);
    }
}

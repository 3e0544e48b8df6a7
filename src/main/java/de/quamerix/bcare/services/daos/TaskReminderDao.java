/*
 * Stores and reads the task-specific part of reminders: each row of "task_alarms" links an
 * "alarms" row by ALARM_ID to a task activity type. getInsertData and getUpdateData build DMLData
 * payloads for the inherited reminder logic. getAllTaskAlarms joins both tables to load one
 * child's task reminders, optionally filtered by task type.
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms.EAlarmsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskAlarms.ETaskAlarmsColumn;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerTaskAlarm;

import java.util.ArrayList;
import java.util.List;

public class TaskReminderDao extends BaseReminderDao<TaskReminder> {

    /**
     * The query selects all alarm columns plus the task type, restricted to task reminders. The
     * child ID is the only bound "?" parameter; getAllTaskAlarms appends its extra clauses after
     * the last condition.
     */
    private static final String SELECT_TASK_ALARMS = "SELECT a.*, b." + ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE +
            " FROM alarms a" +
            " INNER JOIN task_alarms b" +
            " ON a." + EAlarmsColumn.ID + "= b." + ETaskAlarmsColumn.ALARM_ID +
            " WHERE a." + EAlarmsColumn.ALARM_TYPE + " = " + EReminderType.TASK_REMINDER.getId() +
            " AND a." + EAlarmsColumn.CHILD_ID + "= ? ";

    public TaskReminderDao(Context context) {
        super(context);
    }

    @Override
    protected DMLData getInsertData(TaskReminder taskReminder, int id) {
        ContentValues insertValues = new ContentValues();
        insertValues.put(ETaskAlarmsColumn.ALARM_ID.name(), id);
        insertValues.put(ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE.name(), taskReminder.getAlarmForTaskType().getId());
        return new DMLData(getTablename(), insertValues);
    }

    @Override
    protected DMLData getUpdateData(TaskReminder taskReminder) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE.name(), taskReminder.getAlarmForTaskType().getId());

        DMLData data = new DMLData(getTablename(), updateValues);
        data.setWhereClause(ETaskAlarmsColumn.ALARM_ID.name() + " = ?");
        data.setWhereParameter(new String[]{String.valueOf(taskReminder.getId())});
        return data;
    }

    /**
     * Returns the child's task reminders, or an empty list on error. A null taskActivityType means
     * reminders of every task type.
     */
    public List<TaskReminder> getAllTaskAlarms(int childId, ETaskActivityType taskActivityType) {
        List<TaskReminder> result = new ArrayList<>();

        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = SELECT_TASK_ALARMS;

            // The type ID is concatenated as a number rather than bound, so the parameter array
            // still matches the single "?" for the child ID.
            if (taskActivityType != null) {
                selectQuery += " AND b." + ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE
                        + " = " + taskActivityType.getId();
            }
            // Sorting by task type keeps reminders for the same activity type next to each other
            // in the result.
            selectQuery += " ORDER  BY b." + ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE;

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(childId)});
            ResultSetHandlerTaskAlarm handler = new ResultSetHandlerTaskAlarm();
            result = handler.getData(cursor);
        } catch (Exception e) {
            Log.e("BCARE", "Error during retrieve all child diary entries.", e);
        }
        closeDatabase();
        return result;
    }

    @Override
    protected String getTablename() {
        return "task_alarms";
    }
}

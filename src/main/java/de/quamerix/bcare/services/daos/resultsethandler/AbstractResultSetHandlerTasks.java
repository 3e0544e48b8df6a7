/*
 * Turns a cursor that joins tasks with their activities, one row per activity, into a list of Task
 * objects. Consecutive rows with the same task ID are collected under one Task, so the cursor must
 * be ordered by task ID. A task ID that reappears after a different one produces a second Task. A
 * subclass builds each concrete activity in createTaskActivity, then this class fills in the start
 * time, end time and note and adds it to the current task.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractResultSetHandlerTasks<T extends BaseTaskActivity> implements IResultSetHandler<List<Task<T>>> {

    private final SQLiteDatabase database;

    public AbstractResultSetHandlerTasks(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public List<Task<T>> getData(Cursor cursor) {
        List<Task<T>> data = new ArrayList<>();


        int taskId;
        int childId;
        // -1 makes the first row always start a new Task, as long as no task ID is -1.
        int previousTaskId = -1;
        int taskActivityId;
        Task<T> task = null;
        Calendar startTime;
        Calendar endTime;
        TimeZone timeZone;
        String timeZoneStr;

        // Reading stops early if the database or the cursor is closed during the loop; the tasks
        // read so far are returned.
        while (database.isOpen() && !cursor.isClosed() && cursor.moveToNext()) {

            // The task ID and type are read by alias name, because the join also has an activity
            // ID column, while CHILD_ID is read by its plain name.
            taskId = cursor.getInt(cursor.getColumnIndex(TableDefinitionTask.ETaskColumn.ID.getAliasName()));

            if (previousTaskId != taskId) {
                childId = cursor.getInt(cursor.getColumnIndex(TableDefinitionTask.ETaskColumn.CHILD_ID.name()));

                task = new Task<>(taskId, childId, ETaskType.getType(cursor.getInt(cursor.getColumnIndex(TableDefinitionTask.ETaskColumn.TYPE.getAliasName()))));

                data.add(task);

                previousTaskId = taskId;
            }

            // A null or empty stored zone falls back to the device default zone.
            timeZoneStr = cursor.getString(cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name()));
            if (StringUtils.isNotEmpty(timeZoneStr)) {
                timeZone = TimeZone.getTimeZone(timeZoneStr);
            } else {
                timeZone = TimeZone.getDefault();
            }

            startTime = Calendar.getInstance();
            // The stored value is an epoch millisecond instant. setTimeZone afterwards keeps that
            // instant and only changes the displayed fields.
            startTime.setTimeInMillis(cursor.getLong(
                    cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name())));
            startTime.setTimeZone(timeZone);

            taskActivityId = cursor.getInt(cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.ID.name()));
            T taskActivity = createTaskActivity(taskActivityId, task.getId(), startTime, cursor);

            // The row's start time is used only if the subclass left the start unset or at epoch
            // zero.
            if (taskActivity.getStartTime() == null || taskActivity.getStartTime().getTimeInMillis() == 0) {
                taskActivity.setStartTime(startTime);
            }

            // An end time of zero or less leaves the activity without an end, for example when the
            // activity is still running.
            if (cursor.getLong(cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name())) > 0) {
                endTime = Calendar.getInstance();
                endTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name())));
                endTime.setTimeZone(timeZone);
                taskActivity.setEndTime(endTime);
            }
            taskActivity.setNote(cursor.getString(cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name())));

            task.addTaskActivity(taskActivity);
        }
        return data;
    }


    /**
     * Builds the concrete activity from the current row; startDate is the row's start time already
     * set to the row's zone.
     */
    protected abstract T createTaskActivity(int taskActivityId, int taskId, Calendar startDate, Cursor cursor);
}

/*
 * Base DAO for task activities. Each save writes a shared task_activity row, and then a detail row
 * that a subclass describes through getInsertData or getUpdateData. Both writes run in one
 * non-exclusive transaction that commits only when the result counts as a success, so a failure
 * rolls back the base row too. createTaskActivity reads the new row's ID back through its rowid
 * before building the detail insert, because the detail row needs that ID. Every public method
 * opens a writable database and closes it before returning.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.services.daos.AbstractDao;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;

/**
 * Base implementation for all task activity DAOs.
 *
 * @param <T> Taskactivity type
 */
public abstract class TaskActivityDao<T extends BaseTaskActivity> extends AbstractDao {

    /** Database table to use. */
    private final static String TABLE_NAME = "task_activity";

    /**
     * Constructor, creates a new DAO object.
     *
     * @param context Application context
     */
    public TaskActivityDao(final Context context) {
        super(context);
    }

    /**
     * Creates a new {@link BaseTaskActivity}.
     *
     * @param taskActivity {@link BaseTaskActivity}
     *
     * @return id of created {@link BaseTaskActivity}
     */
    public int createTaskActivity(final T taskActivity) {
        // Holds the row id of the base insert first and then of the detail insert, so the final
        // check reflects the detail insert.
        long insertId = 0;
        int taskActivityId = -1;

        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();

        try {
            ContentValues values = new ContentValues();
            values.put(ETaskActivityColumn.TASK_ID.name(), taskActivity.getTaskId());
            values.put(ETaskActivityColumn.START_TIME.name(), taskActivity.getStartTime().getTimeInMillis());

            // A missing end time is stored as 0, and the duration is then 0 as well.
            long millis = (taskActivity.getEndTime() != null) ? taskActivity.getEndTime().getTimeInMillis() : 0;
            values.put(ETaskActivityColumn.END_TIME.name(), millis);

            // For example, a start of 1000 ms and an end of 4000 ms give a DURATION of 3000.
            values.put(ETaskActivityColumn.DURATION.name(), (millis > 0) ? (millis - taskActivity.getStartTime().getTimeInMillis()) : 0);
            // The zone comes from the start time only, even when an end time is set.
            values.put(ETaskActivityColumn.USED_TIMEZONE.name(), taskActivity.getStartTime().getTimeZone().getID());
            values.put(ETaskActivityColumn.DESCRIPTION.name(), taskActivity.getNote());

            insertId = database.insert(TABLE_NAME, null, values);

            // Looks up the ID column of the row just inserted, using the rowid that insert
            // returned, so the detail row gets the table's own ID value.
            Cursor cursor = database.query(TABLE_NAME,
                    new String[]{ETaskActivityColumn.ID.name()}, "rowid= ?",
                    new String[]{String.valueOf(insertId)}, "", "", "");
            ResultsetHandlerRowId handler = new ResultsetHandlerRowId();
            taskActivityId = handler.getData(cursor);

            // The subclass links its detail row to the parent through taskActivityId.
            DMLData data = getInsertData(taskActivity, taskActivityId);
            insertId = database.insert(data.getTableName(), null, data.getContentValues());
        }
        catch (Exception e) {
            Log.e("BCARE", "Error during save BaseTaskActivity!", e);
            // Forces the failure path below, so no commit happens and -1 is returned.
            insertId = -1;
        }

        // insert returns -1 on failure, so only a positive detail row id commits the transaction.
        if(insertId > 0) {
            database.setTransactionSuccessful();

            // count created task activities, up to 15
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // CREATED_ACTIVITIES rises by one per successful create until it reaches 15, and then
            // stays at 15.
            int counter = preferences.getInt("CREATED_ACTIVITIES", 0);

            if (counter < 15) {
                preferences.edit().putInt("CREATED_ACTIVITIES", counter + 1).apply();
            }
        }

        // Without the earlier setTransactionSuccessful, this rolls back both inserts.
        database.endTransaction();
        closeDatabase();

        // Callers get -1 whenever the detail insert failed or threw, even if the base row was
        // inserted before the rollback.
        return (insertId > 0) ? taskActivityId : -1;
    }

    /**
     * Removes only the task_activity row with this ID, and commits only when at least one row was
     * deleted.
     */
    @Override
    public boolean delete(final int taskActivityId) {
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();

        boolean result = false;

        try {
            String where = "ID = ? ";
            String[] taskActivityIds = new String[]{String.valueOf(taskActivityId)};

            result = database.delete(TABLE_NAME, where, taskActivityIds) > 0;
        }
        catch (Exception e) {
            Log.e("BCARE", "Error delete from table task_activity.", e);
        }

        if(result) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();
        closeDatabase();

        return result;
    }

    /**
     * Updates an existing {@link BaseTaskActivity}.
     *
     * @param taskActivity {@link BaseTaskActivity}
     *
     * @return true if {@link BaseTaskActivity} was successful updated
     */
    public boolean updateTaskActivity(final T taskActivity) {
        // The detail update runs only when the base update matched a row, and its outcome then
        // becomes the result.
        boolean result = false;
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();

        try {
            ContentValues values = new ContentValues();
            values.put(ETaskActivityColumn.START_TIME.name(), taskActivity.getStartTime().getTimeInMillis());

            // Same rules as in createTaskActivity: a missing end time becomes 0 and the duration
            // becomes 0.
            long millis = (taskActivity.getEndTime() != null) ?
                    taskActivity.getEndTime().getTimeInMillis() : 0;
            values.put(ETaskActivityColumn.END_TIME.name(), millis);

            values.put(ETaskActivityColumn.DURATION.name(), (millis > 0) ? (millis - taskActivity.getStartTime().getTimeInMillis()) : 0);
            values.put(ETaskActivityColumn.USED_TIMEZONE.name(), taskActivity.getStartTime().getTimeZone().getID());
            values.put(ETaskActivityColumn.DESCRIPTION.name(), taskActivity.getNote());

            String[] taskActivityIds = new String[]{String.valueOf(taskActivity.getId())};
            result = database.update(TABLE_NAME, values, ETaskActivityColumn.ID + " = ?",
                    taskActivityIds) > 0;

            if(result) {
                DMLData data = getUpdateData(taskActivity);
                result = database.update(data.getTableName(), data.getContentValues(),
                        data.getWhereClause(), data.getWhereParameter()) > 0;
            }
        }
        catch (Exception e) {
            Log.e("BCARE", "Error during update BaseTaskActivity!", e);
        }

        // A false result leaves the transaction uncommitted, so endTransaction undoes the base
        // update as well.
        if(result) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();
        closeDatabase();

        return result;
    }

    /**
     * Gets {@link DMLData} for inserting data to a detail table of the
     * {@link BaseTaskActivity} implementation.
     *
     * @param taskActivity {@link BaseTaskActivity}
     * @param taskActivityId id of parent {@link BaseTaskActivity}
     *
     * @return {@link DMLData}
     */
    protected abstract DMLData getInsertData(final T taskActivity, final int taskActivityId);

    /**
     * Gets {@link DMLData} for updating data to a detail table of the
     * {@link BaseTaskActivity} implementation.
     *
     * @param taskActivity {@link BaseTaskActivity}
     *
     * @return {@link DMLData}
     */
    protected abstract DMLData getUpdateData(final T taskActivity);
}

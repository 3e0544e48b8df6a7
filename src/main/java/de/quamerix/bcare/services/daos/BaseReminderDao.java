/*
 * Stores reminders in two tables: a shared alarms row with the common fields, and a subtype row
 * whose table and values come from getInsertData and getUpdateData, which subclasses supply. Each
 * write method opens its own non-exclusive transaction and marks it successful only when its
 * checks pass. It then ends the transaction and closes the database, so a failed step rolls back
 * everything done in that call. Inserts read the new alarms ID back through the SQLite rowid
 * before building the subtype row, because that row needs the ID. Errors are logged and turned
 * into -1 or false instead of being thrown.
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms.EAlarmsColumn;
import de.quamerix.bcare.model.reminder.BaseReminder;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;

import java.util.List;

public abstract class BaseReminderDao<T extends BaseReminder> extends AbstractDao {

    /**
     * Common table for every reminder type; the subtype tables hold only the extra fields.
     */
    private static final String TABLE_NAME = "alarms";

    public BaseReminderDao(Context context) {
        super(context);
    }

    /**
     * Returns the alarms ID column of the new reminder, or -1 if the reminder was not stored. The
     * transaction commits only when the subtype insert also succeeds.
     */
    public int saveReminder(T reminder) {

        // Holds the last insert result. It ends as the subtype insert's rowid, or -1 after an
        // exception, and the commit decision below reads it.
        Long result = 0L;
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();
        int id = -1;

        try {
            ContentValues values = new ContentValues();
            values.put(EAlarmsColumn.CHILD_ID.name(), reminder.getChildId());
            values.put(EAlarmsColumn.ALARM_TYPE.name(), reminder.getAlarmType().getId());
            values.put(EAlarmsColumn.ALARM_TIME.name(), reminder.getTime());
            values.put(EAlarmsColumn.TITLE.name(), reminder.getTitle());
            values.put(EAlarmsColumn.ALARM_SOUND_URI.name(), reminder.getSoundUri());
            values.put(EAlarmsColumn.ALARM_SOUND_NAME.name(), reminder.getSoundName());
            values.put(EAlarmsColumn.ALARM_SOUND_REPEATING.name(), reminder.getSoundRepeating());
            values.put(EAlarmsColumn.ACTIVE.name(), reminder.isActive());
            result = database.insert(TABLE_NAME, null, values);
            // insert returns the SQLite rowid, not the ID column, so the row is read back by rowid
            // to get the ID that the subtype row links to. For example, rowid 7 is looked up with
            // the argument "7".
            Cursor cursor = database.query(TABLE_NAME,
                                           new String[]{EAlarmsColumn.ID.name()},
                                           "rowid= ?",
                                           new String[]{result.toString()},
                                           "",
                                           "",
                                           "");
            id = new ResultsetHandlerRowId().getData(cursor).intValue();
            DMLData data = getInsertData(reminder, id);
            // Only this second insert's result is checked. insert returns -1 on failure, which
            // makes the test below roll back both rows.
            result = database.insert(data.getTableName(), null, data.getContentValues());
        } catch (Exception e) {
            Log.e("BCARE", "Error during save BaseTaskActivity!", e);
            result = -1L;
        }
        // Without setTransactionSuccessful, endTransaction rolls back, so the alarms row inserted
        // above is discarded. The caller then gets -1 even though an ID was already read.
        if (result > 0L) {
            database.setTransactionSuccessful();
        } else {
            id = -1;
        }
        database.endTransaction();
        closeDatabase();

        return id;
    }

    /**
     * Runs the same two-step insert as saveReminder for each element, but all inside one
     * transaction. The first failing subtype insert, or any exception, stops the loop and rolls
     * back every reminder in the list. An empty list skips the loop and returns true.
     */
    public boolean saveReminders(List<T> reminders) {

        Long result = 0L;
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();
        boolean hasError = false;

        try {
            for (T reminder : reminders) {
                ContentValues values = new ContentValues();
                values.put(EAlarmsColumn.CHILD_ID.name(), reminder.getChildId());
                values.put(EAlarmsColumn.ALARM_TYPE.name(), reminder.getAlarmType().getId());
                values.put(EAlarmsColumn.ALARM_TIME.name(), reminder.getTime());
                values.put(EAlarmsColumn.TITLE.name(), reminder.getTitle());
                values.put(EAlarmsColumn.ALARM_SOUND_URI.name(), reminder.getSoundUri());
                values.put(EAlarmsColumn.ALARM_SOUND_NAME.name(), reminder.getSoundName());
                values.put(EAlarmsColumn.ALARM_SOUND_REPEATING.name(), reminder.getSoundRepeating());
                values.put(EAlarmsColumn.ACTIVE.name(), reminder.isActive());
                result = database.insert(TABLE_NAME, null, values);
                Cursor cursor = database.query(TABLE_NAME, new String[]{EAlarmsColumn.ID.name()}, "rowid= ?", new String[]{result.toString()}, "", "", "");
                int id = new ResultsetHandlerRowId().getData(cursor).intValue();
                DMLData data = getInsertData(reminder, id);
                result = database.insert(data.getTableName(), null, data.getContentValues());
                if (result <= 0L) {
                    hasError = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during save BaseTaskActivity!", e);
            hasError = true;
        }
        if (!hasError) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        closeDatabase();

        return !hasError;
    }

    /**
     * Builds the subtype table name and values for a new reminder. id is the alarms ID just read
     * back, to be stored as the link to that row.
     */
    protected abstract DMLData getInsertData(T reminder, int id);

    /**
     * Returns true and commits only when at least one alarms row was removed. It returns false
     * when nothing matched or the delete threw.
     */
    @Override
    public boolean delete(int id) {

        boolean hasModification = false;
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();

        try {
            hasModification = database.delete(TABLE_NAME, "ID = ? ", new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            Log.e("BCARE", "Error delete from table alarms.", e);
        }
        if (hasModification) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        closeDatabase();

        return hasModification;
    }

    public boolean delete(int... ids) {

        boolean hasModification = false;
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();

        try {
            // Builds one "ID = ?" term per id joined by OR, with the matching parameter at the
            // same index. For example, ids {3, 5} give "ID = ? OR ID = ?" with {"3", "5"}.
            String whereClause = "";
            String[] whereParam = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                if (!whereClause.isEmpty()) {
                    whereClause += " OR ";
                }
                whereClause += "ID = ?";
                whereParam[i] = String.valueOf(ids[i]);
            }
            hasModification = database.delete(TABLE_NAME, whereClause, whereParam) > 0;
        } catch (Exception e) {
            Log.e("BCARE", "Error delete from table alarms.", e);
        }
        if (hasModification) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        closeDatabase();

        return hasModification;
    }

    /**
     * Child ID and alarm type are not written, so this cannot move a reminder to another child or
     * type. The transaction commits only if the alarms update and the subtype update each changed
     * at least one row; otherwise both roll back and false is returned.
     */
    public boolean updateReminder(T reminder) {

        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();
        boolean hasModification = false;

        try {
            // save base data
            ContentValues values = new ContentValues();
            values.put(EAlarmsColumn.ALARM_TIME.name(), reminder.getTime());
            values.put(EAlarmsColumn.TITLE.name(), reminder.getTitle());
            values.put(EAlarmsColumn.ALARM_SOUND_URI.name(), reminder.getSoundUri());
            values.put(EAlarmsColumn.ALARM_SOUND_NAME.name(), reminder.getSoundName());
            values.put(EAlarmsColumn.ALARM_SOUND_REPEATING.name(), reminder.getSoundRepeating());
            values.put(EAlarmsColumn.ACTIVE.name(), reminder.isActive());

            // The subtype update runs only when an alarms row matched, so an unknown ID leaves
            // both tables unchanged.
            if (database.update(TABLE_NAME, values, EAlarmsColumn.ID + " = ?", new String[]{String.valueOf(reminder.getId())}) > 0) {
                // save more specific data
                DMLData data = getUpdateData(reminder);
                if (database.update(data.getTableName(), data.getContentValues(), data.getWhereClause(), data.getWhereParameter()) > 0) {
                    hasModification = true;
                }
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during update BaseReminder!", e);
        }
        if (hasModification) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        closeDatabase();

        return hasModification;
    }

    /**
     * Builds the subtype table, values and where clause that select this reminder's row for
     * update.
     */
    protected abstract DMLData getUpdateData(T reminder);
}

/*
 * Stores and reads the health details of task activities in the health_task_activity_details
 * table, and maintains the health_producer and health_product lookup tables. As a TaskActivityDao
 * subclass it supplies the insert and update column values for a details row keyed by its task
 * activity id, and reports its table name. The query methods join task, task_activity and the
 * details table to find a child's activity with the greatest end time, or the latest earlier end
 * per time zone for a task's activities. Each query and write method opens the database, logs any
 * exception instead of throwing, and calls closeDatabase before returning.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthProducer;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthProducer.EHealthProducerColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthProduct.EHealthProductColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.HealthData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerHealthData;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHealthTaskActivity;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerTimeBetweenTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to add and get {@link HealthTaskActivity} activities.
 *
 */
public class HealthTaskActivityDao extends TaskActivityDao<HealthTaskActivity> {

	/**
	 * Details table name shared by the DMLData of insert and update, the joins in both queries and
	 * getTablename, so they all address the same table.
	 */
	private static final String TABLE_NAME = "health_task_activity_details";
	
    /**
     * Joins task, task_activity and the details table on their id columns and selects the columns
     * the health activity handler reads, some under alias names. The WHERE clause ends with the
     * child id placeholder and a trailing space, so getLastRunningHealthTaskActivity can append a
     * type filter and ORDER BY.
     */
    private static final String SELECT_LAST_RUNNING_HEALTH_TASK_ACTIVITY = "SELECT "
            + " a." + ETaskColumn.ID.name() + " AS " + ETaskColumn.ID.getAliasName()
            + ", a." + ETaskColumn.CHILD_ID.name()
            + ", a." + ETaskColumn.TYPE.name() + " AS " + ETaskColumn.TYPE.getAliasName()
            + ", b." + ETaskActivityColumn.ID.name()
            + ", b." + ETaskActivityColumn.START_TIME.name()
            + ", b." + ETaskActivityColumn.END_TIME.name()
            + ", b." + ETaskActivityColumn.DURATION.name()
            + ", b." + ETaskActivityColumn.USED_TIMEZONE.name()
            + ", b." + ETaskActivityColumn.DESCRIPTION.name()
            + ", c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name()

            + " FROM task a"

            + " INNER JOIN task_activity b"
            + " ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()

            + " INNER JOIN " + TABLE_NAME + " c"
            + " ON b." + ETaskActivityColumn.ID.name() + " = c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()

            + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? ";

    /**
     * One block per activity with five placeholders in this order: the activity id echoed as the
     * ID column, the child id, the same activity id to exclude that activity, the end time in
     * milliseconds as upper bound, and the health type id. Grouping by USED_TIMEZONE yields one
     * row per time zone holding the latest END_TIME. For example, parameters 7, 3, 7, 1000, 2
     * return rows tagged ID 7 with the latest end at or before 1000 among the other type-2
     * activities of child 3.
     */
    private static final String SELECT_LAST_ENDED_ACTIVITIES = "Select * FROM "
            + " (SELECT "
            + " ?"
            + " AS ID," // ID was inserted before, it will be used to sort the result
            + " MAX(a." + ETaskActivityColumn.END_TIME.name() + ") AS " + ETaskActivityColumn.END_TIME.name()
            + ", a." + ETaskActivityColumn.USED_TIMEZONE.name()

            + " FROM task_activity a"

            + " INNER JOIN task b"
            + " ON a." + ETaskActivityColumn.TASK_ID.name() + " = b." + ETaskColumn.ID.name()

            + " INNER JOIN " + TABLE_NAME + " c"
            + " ON a." + ETaskActivityColumn.ID.name() + " = c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()

            + " WHERE b." + ETaskColumn.CHILD_ID.name() + " = ?"
            + " AND a." + ETaskActivityColumn.ID.name() + " != ?"
            + " AND a." + ETaskActivityColumn.END_TIME.name() + " <= ?"
            + " AND c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + " = ?"

            + " GROUP BY a." + ETaskActivityColumn.USED_TIMEZONE.name()
            + ")";

	/**
	 * Constructor needs a application context to create, update and get {@link HealthTaskActivity} activities
	 * from database.
	 * 
	 * @param pcontext The application context
	 */
	public HealthTaskActivityDao(Context pcontext) {
		super(pcontext);
	}

    /**
     * Get the data to insert a HealthTaskActivity into database.
     *
     * @param ptaskActivity Task activity to insert
     * @param pidTaskActivity Id of associated task activity
     *
     * @return The data to insert
     */
    @Override
    protected DMLData getInsertData(HealthTaskActivity ptaskActivity, int pidTaskActivity) {

        // pidTaskActivity links this details row to its task_activity row through
        // TASK_ACTIVITY_ID.
        ContentValues values = new ContentValues();
        values.put(EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name(), pidTaskActivity);
        // The health type is stored as its numeric id; getUpdateData never writes it, so it keeps
        // the value set here.
        values.put(EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name(), ptaskActivity.getHealthType().getId());
        values.put(EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name(), ptaskActivity.getSpecificTypeId());
        values.put(EHealthTaskActivityDetailsColumn.TEMPERATURE.name(), ptaskActivity.getTemperature());
        values.put(EHealthTaskActivityDetailsColumn.AMOUNT.name(), ptaskActivity.getAmount());
        values.put(EHealthTaskActivityDetailsColumn.PRODUCER.name(), ptaskActivity.getProducer());
        values.put(EHealthTaskActivityDetailsColumn.PRODUCT.name(), ptaskActivity.getProduct());
        values.put(EHealthTaskActivityDetailsColumn.BUMPY.name(), ptaskActivity.isBumpy());

        return new DMLData(TABLE_NAME, values);
    }

    /**
     * Get the data to update the {@link HealthTaskActivity}.
     *
     * @param ptask Task to update
     * @return The data to update
     */
    @Override
    protected DMLData getUpdateData(HealthTaskActivity ptask) {

        // Only the editable detail columns are written; TASK_ACTIVITY_ID and HEALTH_TYPE keep
        // their inserted values.
        ContentValues values = new ContentValues();
        values.put(EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name(), ptask.getSpecificTypeId());
        values.put(EHealthTaskActivityDetailsColumn.TEMPERATURE.name(), ptask.getTemperature());
        values.put(EHealthTaskActivityDetailsColumn.AMOUNT.name(), ptask.getAmount());
        values.put(EHealthTaskActivityDetailsColumn.PRODUCER.name(), ptask.getProducer());
        values.put(EHealthTaskActivityDetailsColumn.PRODUCT.name(), ptask.getProduct());
        values.put(EHealthTaskActivityDetailsColumn.BUMPY.name(), ptask.isBumpy());

        DMLData result = new DMLData(TABLE_NAME, values);
        // The activity's own id selects the row, matching the TASK_ACTIVITY_ID that getInsertData
        // wrote.
        result.setWhereClause(EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " = ?");
        result.setWhereParameter(new String[]{ String.valueOf(ptask.getId()) });

        return result;
    }

	/**
	 * Get the details of a {@link HealthTaskActivity} activities.
	 * 
	 * @param pidTaskActivity Id of the associated task activity
	 * @return The health task activity detail data or null on errors during query.
	 */
	public HealthTaskActivity getHealthTaskActivityDetails(int pidTaskActivity) {

		// Stays null when the query or the handler throws, since the exception is only logged.
		HealthTaskActivity result = null;
        SQLiteDatabase database = getReadableDatabase();

        try {
            IResultSetHandler resultSetHandler = new ResultSetHandlerHealthTaskActivity();
            // Requests only HEALTH_TYPE of the row for the given activity id;
            // ResultSetHandlerHealthTaskActivity turns the cursor into the returned activity.
            Cursor cursor = database.query(TABLE_NAME,
                    new String[]{EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name()},
                    EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + "= ?",
                    new String[]{String.valueOf(pidTaskActivity)},
                    "",
                    "",
                    "");

            result = (HealthTaskActivity) resultSetHandler.getData(cursor);
        } catch(Exception e) {
            Log.e("BCARE", "Error during select health task activity details!", e);
        }

        // Placed after the catch so the database is closed both on success and after a logged
        // error.
        closeDatabase();
		return result;
	}

    /**
     * Returns the map produced by ResultSetHandlerTimeBetweenTaskActivity from one union query per
     * block of the task's activities; each subquery finds, per time zone, the latest earlier end
     * of another same-type activity of the child. An empty activity list gives an empty map; on an
     * exception the entries of blocks already run are kept.
     */
    public Map<Integer, Calendar> getLastEndedHealthTaskActivity(int pchildId, Task<HealthTaskActivity> pactualTask) {

        Map<Integer, Calendar> result = new HashMap<Integer, Calendar>();
        SQLiteDatabase database;

        try {
            database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerTimeBetweenTaskActivity();
            List<String> queryParameter = new ArrayList<String>();
            String query = "";
            // count is the index of the current activity and is checked before it is incremented,
            // which fixes where the blocks are cut.
            int count = 0;
            Calendar now = Calendar.getInstance();

            // iterate over the task activities and build sql query
            for (HealthTaskActivity actualTaskActivity : pactualTask.getTaskActivities()) {
                // activities still running use the current time
                Calendar endTime = actualTaskActivity.getEndTime() != null ? actualTaskActivity.getEndTime() : now;

                // Five parameters per activity, in the placeholder order of
                // SELECT_LAST_ENDED_ACTIVITIES; the activity id appears twice, once as result tag
                // and once as exclusion.
                queryParameter.add(String.valueOf(actualTaskActivity.getId()));
                queryParameter.add(String.valueOf(pchildId));
                queryParameter.add(String.valueOf(actualTaskActivity.getId()));
                queryParameter.add(String.valueOf(endTime.getTimeInMillis()));
                queryParameter.add(String.valueOf(actualTaskActivity.getHealthType().getId()));

                // UNION joins the per-activity subqueries into one statement; it also drops
                // identical rows.
                if (!query.isEmpty()) {
                    query += " UNION ";
                }

                query += SELECT_LAST_ENDED_ACTIVITIES;

                // run the union query in blocks and collect the results
                if ((count == 100) || (count == 200)) {
                    // The ORDER BY applies to the whole compound query, sorting by activity ID and
                    // newest end first within one ID. Because the check comes before count++, the
                    // first block holds activities 0 to 100 (101 subqueries, 505 parameters) and
                    // the second holds 101 to 200 (100 subqueries).
                    query += 	" ORDER BY ID, END_TIME DESC";

                    // Parameters bind in list order, which matches the order of the placeholders
                    // across all concatenated subqueries.
                    Cursor cursor = database.rawQuery(query, queryParameter.toArray(new String[queryParameter.size()]));
                    // putAll merges each block into result; a key returned again by a later block
                    // overwrites the earlier entry.
                    result.putAll((Map<Integer, Calendar>) resultSetHandler.getData(cursor));
                    // Both the parameter list and the query text are reset so the next block
                    // starts a new statement.
                    queryParameter.clear();
                    query = "";
                }

                // stop after the second block
                if (count >= 200) {
                    // Breaking at count 200, right after the second block ran, means at most 201
                    // activities are queried; later activities get no entry, and the emptied
                    // parameter list skips the trailing query.
                    break;
                }

                count++;
            }

            // Runs the leftover block, for example all activities when there are fewer than 101;
            // an empty list means every collected subquery has already run.
            if (!queryParameter.isEmpty()) {
                query += 	" ORDER BY ID, END_TIME DESC";

                Cursor cursor = database.rawQuery(query, queryParameter.toArray(new String[queryParameter.size()]));
                result.putAll((Map<Integer, Calendar>) resultSetHandler.getData(cursor));
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during retrieve the latest Task.", e);
        }

        closeDatabase();

        return result;
    }

    public HealthTaskActivity getLastRunningHealthTaskActivity(int pchildId, EHealthType phealthType) {

        HealthTaskActivity result = null;
        SQLiteDatabase database;

        try {
            String query = SELECT_LAST_RUNNING_HEALTH_TASK_ACTIVITY;
            // Sorting by END_TIME descending with LIMIT 1 keeps only the joined row of the child
            // with the greatest end time.
            String orderBy = " ORDER BY " + ETaskActivityColumn.END_TIME.name() + " DESC LIMIT 1";

            // A null health type leaves the type filter off so all types are considered; otherwise
            // the type id is concatenated into the SQL, while the child id stays a bound
            // parameter.
            if (phealthType != null) {
                query += " AND c." + EHealthTaskActivityDetailsColumn.HEALTH_TYPE + " = " + phealthType.getId();
            }

            query += orderBy;
            database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(pchildId) });
            IResultSetHandler resultSetHandler = new ResultSetHandlerHealthTaskActivity();

            // The handler builds the activity from the single row; result stays null if an
            // exception is logged.
            result = (HealthTaskActivity) resultSetHandler.getData(cursor);
        } catch (Exception e) {
            Log.e("BCARE", "Error during retrieve the last running HealthTaskActivity.", e);
        }

        closeDatabase();
        return result;
    }

    public Map<EHealthType, List<HealthData>> getHealthProducers() {

        Map<EHealthType, List<HealthData>> result;

        try {
            SQLiteDatabase database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerHealthData();
            // Null column, selection and grouping arguments read every column of every producer
            // row, sorted by type and then by name before ResultSetHandlerHealthData builds the
            // map.
            Cursor cursor = database.query(
                    "health_producer",
                    null,
                    null,
                    null,
                    null,
                    null,
                    EHealthProducerColumn.TYPE.name() + ", " + EHealthProducerColumn.NAME.name());

            result = (Map<EHealthType, List<HealthData>>) resultSetHandler.getData(cursor);
        } catch (Exception e) {
            // On any error an empty map is returned rather than null.
            result = new HashMap();
            Log.e("BCARE", "Error during retrieve all health producers.", e);
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns the read-back ID of the new producer, or -1 when the data already has a positive id
     * or the insert fails; the transaction is only marked successful for a positive id, so a
     * failed insert is rolled back.
     */
    public int insertHealthProducer(HealthData phealthData) {

        int id = -1;
        SQLiteDatabase database = getWriteableDatabase();

        database.beginTransactionNonExclusive();
        try {
            // insert only if data not already exist
            if (phealthData.getId() <= 0) {

                ContentValues values = new ContentValues();
                values.put(TableDefinitionHealthProducer.EHealthProducerColumn.NAME.name(), phealthData.getName());
                values.put(TableDefinitionHealthProducer.EHealthProducerColumn.TYPE.name(), phealthData.getHealthType().getId());

                // insert returns the SQLite rowid; the ID column is read back through that rowid
                // instead of being taken from it directly.
                Long rowid = database.insert("health_producer", null, values);

                // get the back generated id
                IResultSetHandler handler = new ResultsetHandlerRowId();
                Cursor cursor = database.query(
                        "health_producer",
                        new String[]{TableDefinitionHealthProducer.EHealthProducerColumn.ID.name()},
                        "rowid= ?",
                        new String[]{rowid.toString()},
                        "",
                        "",
                        "");
                id = (Integer) handler.getData(cursor);
            }
        } catch(Exception e) {
            Log.e("BCARE", "Error during insert new health producer.", e);
        }

        // setTransactionSuccessful has to come before endTransaction; without it endTransaction
        // rolls the insert back.
        if (id > 0) {
            database.setTransactionSuccessful();
        }

        // Reached after both the normal and the logged-error path, so the transaction begun above
        // is closed before closeDatabase.
        database.endTransaction();
        closeDatabase();
        return id;
    }

    /**
     * Deletes the producer row whose ID equals the data's id; returns true and commits only when
     * at least one row was removed.
     */
    public boolean deleteHealthProducer(HealthData phealthData) {

        boolean result = false;
        SQLiteDatabase database = getWriteableDatabase();

        database.beginTransactionNonExclusive();
        try {
            int rowDeleted = database.delete("health_producer", "ID = ? ", new String[]{String.valueOf(phealthData.getId())});
            // No matching row leaves rowDeleted at 0, so result stays false and the transaction is
            // not committed.
            if (rowDeleted > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during delete from table health_producer.", e);
        }

        if (result) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();
        closeDatabase();
        return result;
    }

    /**
     * Same as getHealthProducers but reads health_product, sorted by type and then name, with an
     * empty map on errors.
     */
    public Map<EHealthType, List<HealthData>> getHealthProducts() {

        Map<EHealthType, List<HealthData>> result;

        try {
            SQLiteDatabase database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerHealthData();
            Cursor cursor = database.query(
                    "health_product",
                    null,
                    null,
                    null,
                    null,
                    null,
                    EHealthProductColumn.TYPE.name() + ", " + EHealthProductColumn.NAME.name());

            result = (Map<EHealthType, List<HealthData>>) resultSetHandler.getData(cursor);
        } catch (Exception e) {
            result = new HashMap();
            Log.e("BCARE", "Error during retrieve all health products.", e);
        }

        closeDatabase();
        return result;
    }

    /**
     * Mirrors insertHealthProducer for health_product: returns the read-back ID, or -1 when the
     * data already has a positive id or the insert fails, in which case the transaction rolls
     * back.
     */
    public int insertHealthProduct(HealthData phealthData) {

        int id = -1;
        SQLiteDatabase database = getWriteableDatabase();

        database.beginTransactionNonExclusive();
        try {
            // insert only if data not already exist
            if (phealthData.getId() <= 0) {

                ContentValues values = new ContentValues();
                values.put(EHealthProductColumn.NAME.name(), phealthData.getName());
                values.put(EHealthProductColumn.TYPE.name(), phealthData.getHealthType().getId());

                Long rowid = database.insert("health_product", null, values);

                // get the back generated id
                IResultSetHandler handler = new ResultsetHandlerRowId();
                Cursor cursor = database.query(
                        "health_product",
                        new String[]{EHealthProductColumn.ID.name()},
                        "rowid= ?",
                        new String[]{rowid.toString()},
                        "",
                        "",
                        "");
                id = (Integer) handler.getData(cursor);
            }
        } catch(Exception e) {
            Log.e("BCARE", "Error during insert new health product.", e);
        }

        // Only a positive read-back ID commits the new product row.
        if (id > 0) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();
        closeDatabase();
        return id;
    }

    /**
     * Mirrors deleteHealthProducer for health_product: true and committed only when a row with the
     * data's id was deleted.
     */
    public boolean deleteHealthProduct(HealthData phealthData) {

        boolean result = false;
        SQLiteDatabase database = getWriteableDatabase();

        database.beginTransactionNonExclusive();
        try {
            int rowDeleted = database.delete("health_product", "ID = ? ", new String[]{String.valueOf(phealthData.getId())});
            if (rowDeleted > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during delete from table health_product.", e);
        }

        if (result) {
            database.setTransactionSuccessful();
        }

        database.endTransaction();
        closeDatabase();
        return result;
    }

    /**
     * Get name of database table.
     *
     * @return Name of database table
     */
    @Override
    protected String getTablename() {
        // Returns the details table, the same one targeted by the DMLData of getInsertData and
        // getUpdateData.
        return TABLE_NAME;
    }
}

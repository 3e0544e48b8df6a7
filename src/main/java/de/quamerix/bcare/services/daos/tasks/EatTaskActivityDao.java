/*
 * Stores and reads the eat-specific details of task activities. These details live in their own
 * table and are joined to task_activity by the activity id. getInsertData, getUpdateData and
 * getTablename supply TaskActivityDao with this table's name and values. Each read method opens
 * the database, runs a query and maps the rows through a result set handler. It logs and swallows
 * any exception, then closes the database. The reads return one activity's details, a child's
 * latest eat activity optionally filtered by eat type, and, for each activity of a task, when an
 * earlier eat activity of the same eat type ended.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerEatTaskActivity;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerTimeBetweenTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EatTaskActivityDao extends TaskActivityDao<EatTaskActivity> {

    private static final String EAT_TASK_ACTIVITY_TABLE_NAME = "feed_task_activity_details";

    /**
     * Joins task, task_activity and the details table for one child bound to the single
     * placeholder; callers append type filters, ordering and a limit, so the string ends right
     * after the WHERE condition.
     */
    private static final String SELECT_LAST_RUNNING_EAT_TASK_ACTIVITY = "SELECT "
        + "a." + ETaskColumn.ID.name() + " AS " + ETaskColumn.ID.getAliasName() + ", "
        + "a." + ETaskColumn.CHILD_ID.name() + ", "
        + "a." + ETaskColumn.TYPE.name() + " AS " + ETaskColumn.TYPE.getAliasName() + ", "
        + "b." + ETaskActivityColumn.ID.name() + ", "
        + "b." + ETaskActivityColumn.START_TIME.name() + ", "
        + "b." + ETaskActivityColumn.END_TIME.name() + ", "
        + "b." + ETaskActivityColumn.DURATION.name() + ", "
        + "b." + ETaskActivityColumn.USED_TIMEZONE.name() + ", "
        + "b." + ETaskActivityColumn.DESCRIPTION.name() + ",  "
        + "c." + EEatTaskActivityDetailsColumn.TYPE.name() + ", "
        + "c." + EEatTaskActivityDetailsColumn.AMOUNT.name() + ", "
        + "c." + EEatTaskActivityDetailsColumn.FOOD_TYPE.name() + ", "
        + "c." + EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name() + ", "
        + "c." + EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name()+ " "
        + "FROM " + "task a INNER JOIN task_activity b " +
            "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name() + " " +
        "INNER JOIN " + EAT_TASK_ACTIVITY_TABLE_NAME + " c  " +
            "ON b." + ETaskActivityColumn.ID.name() + " = c." + EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " " +
        "WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? ";

    /**
     * One sub-select per activity with five placeholders: an echoed ID, the child, the activity id
     * to exclude, the end-time upper bound and the eat type. The echoed ID lets rows from a UNION
     * of many sub-selects be matched back to their activity; GROUP BY gives one maximum END_TIME
     * for each USED_TIMEZONE value.
     */
    private static final String SELECT_LAST_ENDED_ACTIVITIES = "Select * FROM ("
            + "SELECT ? AS ID, "
            + "MAX(a." + ETaskActivityColumn.END_TIME.name() + ") AS END_TIME, "
            + "a." + ETaskActivityColumn.USED_TIMEZONE.name() + " FROM task_activity a "
            + "INNER JOIN task b ON a." + ETaskActivityColumn.TASK_ID.name() + " = b." + ETaskColumn.ID.name() + " "
            + "INNER JOIN " + EatTaskActivityDao.EAT_TASK_ACTIVITY_TABLE_NAME + " c " +
                "ON a." + ETaskActivityColumn.ID.name() + " = c." + EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " "
            + "WHERE "
                + "b." + ETaskColumn.CHILD_ID.name() + " = ? "
                + "AND a." + ETaskActivityColumn.ID.name() + " != ? "
                + "AND a." + ETaskActivityColumn.END_TIME.name() + " <= ? "
                + "AND c." + EEatTaskActivityDetailsColumn.TYPE.name() + " = ? "
                + "GROUP BY a." + ETaskActivityColumn.USED_TIMEZONE.name()
        + ")";

    public EatTaskActivityDao(Context context) {
        super(context);
    }

    @Override
    protected DMLData getInsertData(EatTaskActivity taskActivity, int taskActivityId) {

        ContentValues values = new ContentValues();

        values.put(EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name(), taskActivityId);
        // Stored as the eat type's id; getLastEndedEatTaskActivity and the type filter compare
        // against the same id.
        values.put(EEatTaskActivityDetailsColumn.TYPE.name(), taskActivity.getEatType().getId());
        values.put(EEatTaskActivityDetailsColumn.AMOUNT.name(), taskActivity.getAmount());
        values.put(EEatTaskActivityDetailsColumn.FOOD_TYPE.name(), taskActivity.getFoodType());
        values.put(EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name(), taskActivity.getFoodProducer());
        values.put(EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name(), taskActivity.isBottleContentBreastMilk());

        return new DMLData(EAT_TASK_ACTIVITY_TABLE_NAME, values);
    }

    @Override
    protected String getTablename() {
        return EatTaskActivityDao.EAT_TASK_ACTIVITY_TABLE_NAME;
    }

    @Override
    protected DMLData getUpdateData(EatTaskActivity taskActivity) {

        // Type and activity id are left untouched; only amount, food type, producer and the
        // breast-milk flag change.
        ContentValues values = new ContentValues();

        values.put(EEatTaskActivityDetailsColumn.AMOUNT.name(), taskActivity.getAmount());
        values.put(EEatTaskActivityDetailsColumn.FOOD_TYPE.name(), taskActivity.getFoodType());
        values.put(EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name(), taskActivity.getFoodProducer());
        values.put(EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name(), taskActivity.isBottleContentBreastMilk());

        DMLData updateData = new DMLData(EAT_TASK_ACTIVITY_TABLE_NAME, values);
        // The details row is matched by the activity's id, which is the value written to
        // TASK_ACTIVITY_ID on insert.
        updateData.setWhereClause(EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " = ?");
        updateData.setWhereParameter(new String[] {String.valueOf(taskActivity.getId())});

        return updateData;
    }

    public EatTaskActivity getEatTaskActivityDetails(int taskActivityId) {

        EatTaskActivity taskActivity = null;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor cursor = db.query(EatTaskActivityDao.EAT_TASK_ACTIVITY_TABLE_NAME,
                    new String[]{
                            EEatTaskActivityDetailsColumn.TYPE.name(),
                            EEatTaskActivityDetailsColumn.FOOD_TYPE.name(),
                            EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name(),
                            EEatTaskActivityDetailsColumn.AMOUNT.name(),
                            EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name()},
                    EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + "= ?", new String[]{String.valueOf(taskActivityId)},
                    "", "", "");

            ResultSetHandlerEatTaskActivity handler = new ResultSetHandlerEatTaskActivity();
            // The raw cast treats the handler's result as a list of activities; only the first row
            // is used, and null is returned when nothing matched or the query failed.
            List<EatTaskActivity> taskActivities = (List) handler.getData(cursor);

            if (!taskActivities.isEmpty()) {
                taskActivity = taskActivities.get(0);
            }
        }
        catch (Exception ex) {
            Log.e("BCARE", "Error during select eat task activity details!", ex);
        }

        // This sits outside the try block, so the database is closed both after success and after
        // a caught exception.
        closeDatabase();

        return taskActivity;
    }

    public EatTaskActivity getLastRunningEatTaskActivity(int childId, EEatType... eatType) {

        EatTaskActivity taskActivity = null;

        try {

            String whereExtension = "";

            // Each type id adds one OR term inside a single parenthesised AND. For ids 1 and 2
            // this gives " AND (c.TYPE = 1 OR c.TYPE = 2)"; with no types, no filter is added.
            if (eatType != null && eatType.length > 0) {

                for (EEatType eType : eatType) {

                    if (whereExtension.isEmpty()) {
                        whereExtension += " AND (c." + EEatTaskActivityDetailsColumn.TYPE + " = " + eType.getId();
                    }
                    else {
                        whereExtension += " OR c." + EEatTaskActivityDetailsColumn.TYPE + " = " + eType.getId();
                    }
                }

                whereExtension += ")";
            }
            SQLiteDatabase db = getReadableDatabase();
            // Sorting newest end time first with LIMIT 1 returns the single matching activity with
            // the greatest END_TIME.
            Cursor cursor = db.rawQuery(
                    SELECT_LAST_RUNNING_EAT_TASK_ACTIVITY + whereExtension + " ORDER BY "
                    + ETaskActivityColumn.END_TIME.name() + " DESC"
                    + " LIMIT 1",
                    new String[]{String.valueOf(childId)});

            ResultSetHandlerEatTaskActivity handler = new ResultSetHandlerEatTaskActivity();
            List<EatTaskActivity> taskActivities = (List) handler.getData(cursor);

            if (!taskActivities.isEmpty()) {
                taskActivity = taskActivities.get(0);
            }
        }
        catch (Exception ex) {

            Log.e("BCARE", "Error during retrieve the last running EatTaskActivity.", ex);
        }

        closeDatabase();

        return taskActivity;
    }

    public Map<Integer,Calendar> getLastEndedEatTaskActivity(int childId, Task<EatTaskActivity> task) {

        // Stays empty when the task has no activities or when a query fails.
        Map<Integer,Calendar> result = new HashMap<>();

        if (!task.getTaskActivities().isEmpty()) {

            Cursor cursor;

            try {

                SQLiteDatabase db = getReadableDatabase();
                IResultSetHandler handler = new ResultSetHandlerTimeBetweenTaskActivity();
                List<String> parameters = new ArrayList<>();
                String query = "";
                int count = 0;
                // Captured once, so every activity without an end time uses the same current time
                // as its upper bound.
                Calendar referenceTime = Calendar.getInstance();

                for (EatTaskActivity current : task.getTaskActivities()) {

                    Calendar endTime = (current.getEndTime() != null) ? current.getEndTime() : referenceTime;

                    // Five parameters per activity, matching the placeholder order in
                    // SELECT_LAST_ENDED_ACTIVITIES: echoed id, child, excluded id, end-time bound
                    // in milliseconds and eat type id.
                    parameters.add(String.valueOf(current.getId()));
                    parameters.add(String.valueOf(childId));
                    parameters.add(String.valueOf(current.getId()));
                    parameters.add(String.valueOf(endTime.getTimeInMillis()));
                    parameters.add(String.valueOf(current.getEatType().getId()));

                    if (!query.isEmpty()) {
                        query += " UNION " + SELECT_LAST_ENDED_ACTIVITIES;
                    }
                    else {
                        query = SELECT_LAST_ENDED_ACTIVITIES;
                    }

                    // Run the query in batches to limit the number of bound parameters
                    if (count == 100 || count == 200) {

                        // This ORDER BY applies to the whole UNION. Because count is checked
                        // before it is incremented, the batch at count 100 covers activities 1 to
                        // 101, which is 505 parameters.
                        query += " ORDER BY ID, END_TIME DESC";

                        cursor = db.rawQuery(query, parameters.toArray(new String[parameters.size()]));
                        // Later batches overwrite any key already put by an earlier batch.
                        result.putAll((Map) handler.getData(cursor));

                        // Resets both, so the next sub-select starts a new UNION instead of
                        // extending the query just run.
                        parameters.clear();
                        query = "";
                    }

                    // The loop stops after the 201st activity (count 200), so activities after it
                    // are never looked up.
                    if (count >= 200) {
                        break;
                    }

                    count++;
                }

                // Runs the sub-selects not yet sent; this is skipped when the last activity
                // handled had just triggered a batch.
                if (!parameters.isEmpty()) {

                    query += " ORDER BY ID, END_TIME DESC";
                    cursor = db.rawQuery(query, parameters.toArray(new String[parameters.size()]));
                    result.putAll((Map) handler.getData(cursor));
                }
            }
            catch (Exception ex) {

                Log.e("BCARE", "Error during retrieve the latest Task.", ex);
            }

            // Inside the non-empty check, so the database is opened and closed only when the task
            // has activities.
            closeDatabase();
        }

        return result;
    }
}

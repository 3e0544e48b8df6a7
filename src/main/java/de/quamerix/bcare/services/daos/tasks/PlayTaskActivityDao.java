/*
 * Stores the play-specific detail row, which records whether the child played on its own, next to
 * the base task_activity row written by TaskActivityDao, and reads a child's earlier ended play
 * activities. The base class calls getInsertData and getUpdateData inside its own transaction, so
 * these two only build ContentValues and table data and never open the database.
 * getLastEndedPlayTaskActivity builds one subquery per activity of a task, joins them with UNION
 * in batches, and merges each batch's handler map into a single result.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerTimeBetweenTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DAO's for {@link PlayTaskActivity}.
 *
 */
public class PlayTaskActivityDao extends TaskActivityDao<PlayTaskActivity> {

    /** Database table to use. */
    private final static String TABLE_NAME = "play_task_activity_details";

    /** SQL statement to load the last ended play task activities for one child. */
    private static final String SELECT_LAST_ENDED_ACTIVITIES =
            "SELECT *" +
                " FROM (SELECT ? AS ID, MAX(a."      + ETaskActivityColumn.END_TIME.name() + ") AS END_TIME, a."      + ETaskActivityColumn.USED_TIMEZONE.name() +
                      " FROM task_activity a" +
                      " INNER JOIN task b ON a." + ETaskActivityColumn.TASK_ID.name() + " = b." + ETaskColumn.ID.name() +
                      " INNER JOIN play_task_activity_details c ON a." + ETaskActivityColumn.ID.name() + " = c." + EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() +
                      " WHERE b." + ETaskColumn.CHILD_ID.name() + " = ?" +
                      " AND a." + ETaskActivityColumn.ID.name() + " != ?" +
                      " AND a." + ETaskActivityColumn.END_TIME.name() + " <= ?" +
                      " ORDER BY ID, END_TIME DESC limit 5)";

    /**
     * Constructor, creates a new DAO object.
     *
     * @param context Application context
     */
    public PlayTaskActivityDao(final Context context) {
        super(context);
    }

    /**
     * Called by createTaskActivity after the base row exists, so id is the task_activity ID that
     * links the detail row to its parent.
     */
    @Override
    protected DMLData getInsertData(final PlayTaskActivity taskActivity, final int id) {
        final ContentValues values = new ContentValues();
        values.put(EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name(), id);
        values.put(EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name(), taskActivity.isOnHisOwn());

        return new DMLData(TABLE_NAME, values);
    }

    /**
     * Called by updateTaskActivity only after the base row update matched, so the detail row is
     * changed in the same transaction.
     */
    @Override
    protected DMLData getUpdateData(final PlayTaskActivity taskActivity) {
        final ContentValues values = new ContentValues();
        values.put(EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name(), taskActivity.isOnHisOwn());

        final DMLData data = new DMLData(TABLE_NAME, values);
        // Keys the update on the parent activity id; the task_activity_id column is never changed
        // here.
        data.setWhereClause(EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " = ?");
        data.setWhereParameter(new String[]{String.valueOf(taskActivity.getId())});

        return data;
    }

    /**
     * Loads, for each activity of the given task, the previously ended play task activities of the child.
     *
     * @param childId child id
     * @param playTask task whose {@link PlayTaskActivity} entries are checked
     *
     * @return end times keyed by activity id
     */
    public Map<Integer, Calendar> getLastEndedPlayTaskActivity(final int childId, final Task<PlayTaskActivity> playTask) {
        // A failure anywhere in the loop is logged, and whatever batches were already merged are
        // still returned.
        Map<Integer, Calendar> result = new HashMap<Integer,Calendar>();

        try {
            final SQLiteDatabase database = getReadableDatabase();
            final IResultSetHandler<Map<Integer, Calendar>> handler = new ResultSetHandlerTimeBetweenTaskActivity();

            Calendar endTime;
            List<String> parameters = new ArrayList<String>();
            Calendar now = Calendar.getInstance();
            int counter = 0;
            String sql = "";

            // Each activity adds one SELECT_LAST_ENDED_ACTIVITIES subquery, and the shared sql and
            // parameters grow until a batch is flushed.
            for (PlayTaskActivity taskActivity : playTask.getTaskActivities()) {
                // An activity with no end time yet is treated as ending now, so its lookup covers
                // every earlier end time up to the current moment.
                endTime = (taskActivity.getEndTime() != null) ? taskActivity.getEndTime() : now;

                // Four parameters per subquery, in placeholder order: this id as the ID column,
                // the child filter, the excluded activity id, and the END_TIME upper bound in
                // epoch milliseconds.
                parameters.add(String.valueOf(taskActivity.getId()));
                parameters.add(String.valueOf(childId));
                parameters.add(String.valueOf(taskActivity.getId()));
                parameters.add(String.valueOf(endTime.getTimeInMillis()));

                // Every subquery after the first in a batch is attached with UNION, so one
                // rawQuery covers the whole batch.
                if (!sql.isEmpty()) {
                    sql += " UNION " + SELECT_LAST_ENDED_ACTIVITIES;
                }
                else {
                    sql = SELECT_LAST_ENDED_ACTIVITIES;
                }

                // The batch is flushed when counter reaches 100 or 200, after that activity's
                // subquery is appended. For example, with 250 activities the 1st to 101st go in
                // the first query and the 102nd to 201st in the second, and the loop then stops.
                if ((counter == 100) || counter == 200) {
                    // Keys returned by a later batch overwrite equal keys already in result.
                    result.putAll(handler.getData(database.rawQuery(sql + " ORDER BY ID, END_TIME DESC",
                            parameters.toArray(new String[parameters.size()]))));

                    sql = "";
                    parameters.clear();

                }

                // Activities after the 201st are never queried.
                if (counter >= 200) {
                    // stop after the second batch
                    break;
                }

                counter++;
            }

            // Sends the last partial batch, for example activities 1 to 40 when the task has only
            // 40; it is empty after a flush at 200.
            if(!parameters.isEmpty()) {
                result.putAll(handler.getData(database.rawQuery(sql + " ORDER BY ID, END_TIME DESC",
                        parameters.toArray(new String[parameters.size()]))));
            }
        }
        catch (Exception e) {
            Log.e("BCARE", "Error during retrieve the latest Task.", e);
        }

        // Runs after the catch as well, so the database is closed on both success and failure.
        closeDatabase();

        return result;
    }

    @Override
    protected String getTablename() {
        return TABLE_NAME;
    }
}

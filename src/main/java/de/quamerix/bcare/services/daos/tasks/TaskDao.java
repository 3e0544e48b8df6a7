/*
 * Stores and reads child care tasks in a SQLite database: one task row per child and type, with
 * its timed rows in task_activity and extra fields in one details table per activity kind. Queries
 * are static SQL strings joining task (alias a) to task_activity (alias b) and, for the detail
 * lookups, to a details table (alias c). Each method fills placeholders or appends a WHERE clause,
 * runs the query and passes the cursor to a matching result-set handler that builds Task objects.
 * Each public method gets a database from the base class, does its work in a try block that logs
 * and swallows exceptions, then calls closeDatabase. The two writes run in a non-exclusive
 * transaction that is committed only when the work succeeded, and day lookups turn a millisecond
 * timestamp into a local-day range compared against START_TIME.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.AbstractDao;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerBaseTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerEatTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerExpressBreastMilkTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHealthTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHygieneTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerPlayTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * DAO for the task table and its activities; the base class supplies the database accessors and
 * closeDatabase, and gets the table name through getTablename.
 */
public class TaskDao extends AbstractDao
{
    /**
     * Used by createTask for the insert and the read-back, and returned by getTablename; the SQL
     * strings below spell the table name "task" as literal text, so a rename must touch both.
     */
    private static final String TABLE_NAME = "task";

    /**
     * The task ID and TYPE get alias names because both ETaskColumn.ID and ETaskActivityColumn.ID
     * yield the name "ID", and the alias keeps the task id apart from b.ID in the result columns.
     * The text {0} is not a SQL placeholder; getTasks replaces it before running the query, and
     * the bound values then go in order: child id, optional type id, range start, range end.
     * Ordering by task id, then start time, puts all activities of one task next to each other in
     * start order.
     */
    private static final String SELECT_TASKS = "SELECT "
                                             + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                             + "a."  + ETaskColumn.CHILD_ID.name()
                                             + ", a."  + ETaskColumn.TYPE.name()             + " AS " + ETaskColumn.TYPE.getAliasName()
                                             + ","
                                             + "b."  + ETaskActivityColumn.ID.name()
                                             + ", b." + ETaskActivityColumn.START_TIME.name()
                                             + ", b." + ETaskActivityColumn.END_TIME.name()
                                             + ", b." + ETaskActivityColumn.DURATION.name()
                                             + ", b." + ETaskActivityColumn.USED_TIMEZONE.name()
                                             + ", b." + ETaskActivityColumn.DESCRIPTION.name()
                                             + " FROM task a " // task table
                                             + "INNER JOIN task_activity b " // task_activity table
                                             + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                             + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? " // use placeholder to avoid sql injection! (child id)
                                             + "AND {0} " // placeholder {0} for optional filter by task type
                                             + "b." + ETaskActivityColumn.START_TIME.name() + " >=? " // use placeholder to avoid sql injection! (start date and time)
                                             + "AND b." + ETaskActivityColumn.START_TIME.name() + "<=? " // use placeholder to avoid sql injection! (end date and time)
                                             + "ORDER BY a." + ETaskColumn.ID.name() + ", b." + ETaskActivityColumn.START_TIME.name();

    /**
     * For one child (first ?) and one type id (second ?), keeps the single joined row with the
     * greatest positive END_TIME, so open activities whose END_TIME is NULL or 0 never qualify.
     * SQLite allows ORDER BY and LIMIT only at the end of a compound SELECT, so wrapping the
     * ordered, limited query in "Select * from (...)" lets getLastEndedTask join several copies
     * with UNION. "==" is SQLite's alternate spelling of "=".
     */
    private static final String SELECT_LAST_ENDED_TASKS = "Select * from ("
                                                        + "SELECT "
                                                        + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                        + "a."  + ETaskColumn.CHILD_ID.name()
                                                        + ", a."  + ETaskColumn.TYPE.name()             + " AS " + ETaskColumn.TYPE.getAliasName()
                                                        + ", "
                                                        + "b."  + ETaskActivityColumn.ID.name()
                                                        + ", b." + ETaskActivityColumn.START_TIME.name()
                                                        + ", b." + ETaskActivityColumn.END_TIME.name()
                                                        + ", b." + ETaskActivityColumn.DURATION.name()
                                                        + ", b." + ETaskActivityColumn.USED_TIMEZONE.name()
                                                        + ", b." + ETaskActivityColumn.DESCRIPTION.name()
                                                        + " FROM task a " // task table
                                                        + "INNER JOIN task_activity b " // task_activity table
                                                        + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                        + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? " // use placeholder to avoid sql injection! (child id)
                                                        + "AND a." + ETaskColumn.TYPE.name() + " == ? " // use placeholders to avoid sql injection! (task type)
                                                        + "AND b." + ETaskActivityColumn.END_TIME.name() + " is not null "
                                                        + "AND b." + ETaskActivityColumn.END_TIME.name() + " > 0 "
                                                        + "ORDER BY b." + ETaskActivityColumn.END_TIME.name() + " DESC limit 1)";

    /**
     * Both placeholders take the child id, the first for the outer query and the second for the
     * subquery. The subquery collects the ids of tasks that have at least one activity with
     * END_TIME NULL or 0. The outer query then returns every activity of those tasks, ended ones
     * included. Inside the subquery the aliases are swapped, so a is task_activity and b is task.
     * No ORDER BY is given, so SQL fixes no row order.
     */
    private static final String SELECT_CURRENT_RUNNING_TASKS = "SELECT "
                                                             + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                             + "a."  + ETaskColumn.CHILD_ID.name()
                                                             + ", a."  + ETaskColumn.TYPE.name()             + " AS " + ETaskColumn.TYPE.getAliasName()
                                                             + ", "
                                                             + "b."  + ETaskActivityColumn.ID.name()
                                                             + ", b." + ETaskActivityColumn.START_TIME.name()
                                                             + ", b." + ETaskActivityColumn.END_TIME.name()
                                                             + ", b." + ETaskActivityColumn.DURATION.name()
                                                             + ", b." + ETaskActivityColumn.USED_TIMEZONE.name()
                                                             + ", b." + ETaskActivityColumn.DESCRIPTION.name()
                                                             + " FROM task a " // task table
                                                             + "INNER JOIN task_activity b " // task_activity table
                                                             + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                             + " WHERE a." + ETaskColumn.CHILD_ID + " = ? "
                                                             + "AND a." + ETaskColumn.ID.name() + " in (Select a." + ETaskActivityColumn.TASK_ID.name() + " FROM task_activity a INNER JOIN task b ON a." + ETaskActivityColumn.TASK_ID + " = b." + ETaskColumn.ID + " WHERE b." + ETaskColumn.CHILD_ID + " = ? AND (" + ETaskActivityColumn.END_TIME + " is NULL OR " + ETaskActivityColumn.END_TIME + " = 0))";

    /**
     * Three placeholders: child id for the outer query, child id again for the subquery, then type
     * id. The subquery sorts that child's activities of the type by END_TIME descending and keeps
     * one task id. SQLite sorts NULL below any number, so an activity with NULL or 0 END_TIME
     * comes after every ended one. If the subquery finds no row, "=" compares against NULL and the
     * outer query returns nothing. The outer query returns all activities of the chosen task.
     */
    private static final String SELECT_LAST_RUNNING_TASK = "SELECT "
                                                         + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                         + "a."  + ETaskColumn.CHILD_ID.name()
                                                         + ", a."  + ETaskColumn.TYPE.name()             + " AS " + ETaskColumn.TYPE.getAliasName()
                                                         + ","
                                                         + "b."  + ETaskActivityColumn.ID.name()
                                                         + ", b." + ETaskActivityColumn.START_TIME.name()
                                                         + ", b." + ETaskActivityColumn.END_TIME.name()
                                                         + ", b." + ETaskActivityColumn.DURATION.name()
                                                         + ", b." + ETaskActivityColumn.USED_TIMEZONE.name()
                                                         + ", b." + ETaskActivityColumn.DESCRIPTION.name()
                                                         + " FROM task a " // task table
                                                         + "INNER JOIN task_activity b " // task_activity table
                                                         + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                         + " WHERE a." + ETaskColumn.CHILD_ID + " = ? "
                                                         + "AND a." + ETaskColumn.ID.name() + " = (Select a." + ETaskActivityColumn.TASK_ID.name() + " FROM task_activity a INNER JOIN task b ON a." + ETaskActivityColumn.TASK_ID + " = b." + ETaskColumn.ID + " WHERE b." + ETaskColumn.CHILD_ID + " = ? AND " + ETaskColumn.TYPE + " = ? ORDER BY " + ETaskActivityColumn.END_TIME.name() + " DESC LIMIT 1)";

    /**
     * Has no WHERE clause; getEatTask and getEatTasks append one. The aliased task TYPE matters
     * here because the details table also has a column that EEatTaskActivityDetailsColumn.TYPE
     * names "TYPE", read here as c.TYPE. With inner joins, an activity that has no row in
     * feed_task_activity_details is left out of the result, and so is a task with no such
     * activity.
     */
    private static final String SELECT_EAT_TASKS = "SELECT "
                                                 + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                 + "a."  + ETaskColumn.CHILD_ID.name()      + ", "
                                                 + "a."  + ETaskColumn.TYPE.name()          + " AS " + ETaskColumn.TYPE.getAliasName() + ", "
                                                 // task activity details
                                                 + "b."  + ETaskActivityColumn.ID.name()          + ", "
                                                 + "b."  + ETaskActivityColumn.START_TIME.name()  + ", "
                                                 + "b."  + ETaskActivityColumn.END_TIME.name()    + ", "
                                                 + "b."  + ETaskActivityColumn.DURATION.name()    + ", "
                                                 + "b."  + ETaskActivityColumn.USED_TIMEZONE.name()    + ", "
                                                 + "b."  + ETaskActivityColumn.DESCRIPTION.name() + ", "
                                                 // eat task activity details
                                                 + " c."  + EEatTaskActivityDetailsColumn.TYPE.name()                  + ", "
                                                 + "c."  + EEatTaskActivityDetailsColumn.AMOUNT.name()                + ", "
                                                 + "c."  + EEatTaskActivityDetailsColumn.FOOD_TYPE.name()             + ", "
                                                 + "c."  + EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name()       + ", "
                                                 + "c."  + EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name()
                                                 + " FROM task a " // task table
                                                 + "INNER JOIN task_activity b  " // task activity table
                                                 + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                 + " INNER JOIN feed_task_activity_details c  " // eat task details table (joined to the task activity)
                                                 + "ON b." + ETaskActivityColumn.ID.name() + " = c." + EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();

    /**
     * Same shape as the eat query, with two detail columns from
     * express_breast_milk_task_activity_details; its c.TYPE also shares the column name TYPE with
     * the task, which is why the task's TYPE carries an alias. Callers append the WHERE clause,
     * and activities with no details row drop out because of the inner join.
     */
    private static final String SELECT_EXPRESS_BREAST_MILK_TASKS = "SELECT "
                                                                 + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                                 + "a."  + ETaskColumn.CHILD_ID.name()      + ", "
                                                                 + "a."  + ETaskColumn.TYPE.name()          + " AS " + ETaskColumn.TYPE.getAliasName() + ", "
                                                                 // task activity details
                                                                 + "b."  + ETaskActivityColumn.ID.name()          + ", "
                                                                 + "b."  + ETaskActivityColumn.START_TIME.name()  + ", "
                                                                 + "b."  + ETaskActivityColumn.END_TIME.name()    + ", "
                                                                 + "b."  + ETaskActivityColumn.DURATION.name()    + ", "
                                                                 + "b."  + ETaskActivityColumn.USED_TIMEZONE.name()    + ", "
                                                                 + "b."  + ETaskActivityColumn.DESCRIPTION.name() + ", "
                                                                 // express breast milk task activity details
                                                                 + "c."  + EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name()   + ", "
                                                                 + "c."  + EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name()
                                                                 + " FROM task a " // task table
                                                                 + "INNER JOIN task_activity b  " // task activity table
                                                                 + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                                 + " INNER JOIN express_breast_milk_task_activity_details c  " // express breast milk task details table (joined to the task activity)
                                                                 + "ON b." + ETaskActivityColumn.ID.name() + " = c." + EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID;
    
    /**
     * Same shape as the eat query with the ten hygiene detail columns; callers append the WHERE
     * clause, and an activity needs a hygiene_task_activity_details row to appear in the result.
     */
    private static final String SELECT_HYGIENE_TASKS = "SELECT "
                                                     + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                     + "a."  + ETaskColumn.CHILD_ID.name()      + ", "
                                                     + "a."  + ETaskColumn.TYPE.name()          + " AS " + ETaskColumn.TYPE.getAliasName() + ", "
                                                     // task activity details
                                                     + "b."  + ETaskActivityColumn.ID.name()          + ", "
                                                     + "b."  + ETaskActivityColumn.START_TIME.name()  + ", "
                                                     + "b."  + ETaskActivityColumn.END_TIME.name()    + ", "
                                                     + "b."  + ETaskActivityColumn.DURATION.name()    + ", "
                                                     + "b."  + ETaskActivityColumn.USED_TIMEZONE.name()    + ", "
                                                     + "b."  + ETaskActivityColumn.DESCRIPTION.name() + ", "
                                                     // hygiene task activity details
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.SIZE.name()         + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.PRODUCER.name()     + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.PRODUCT.name()      + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.SPECIFICS.name()    + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.AMOUNT_1.name()     + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.COLOR_1.name()      + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.AMOUNT_2.name()     + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.COLOR_2.name()     + ", "
                                                     + "c."  + EHygieneTaskActivityDetailsColumn.HAIR_WASHED.name()
                                                     + " FROM task a " // task table
                                                     + "INNER JOIN task_activity b " // task activity table
                                                     + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                     + " INNER JOIN hygiene_task_activity_details c " // hygiene task details table (joined to the task activity)
                                                     + "ON b." + ETaskActivityColumn.ID.name() + " = c." + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID;

    /**
     * Same shape as the eat query with the seven health detail columns; callers append the WHERE
     * clause, and an activity needs a health_task_activity_details row to appear in the result.
     */
    private static final String SELECT_HEALTH_TASKS = "SELECT "
                                                  + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                  + "a."  + ETaskColumn.CHILD_ID.name()      + ", "
                                                  + "a."  + ETaskColumn.TYPE.name()          + " AS " + ETaskColumn.TYPE.getAliasName() + ", "
                                                  // task activity details
                                                  + "b."  + ETaskActivityColumn.ID.name()          + ", "
                                                  + "b."  + ETaskActivityColumn.START_TIME.name()  + ", "
                                                  + "b."  + ETaskActivityColumn.END_TIME.name()    + ", "
                                                  + "b."  + ETaskActivityColumn.DURATION.name()    + ", "
                                                  + "b."  + ETaskActivityColumn.USED_TIMEZONE.name()    + ", "
                                                  + "b."  + ETaskActivityColumn.DESCRIPTION.name() + ", "
                                                  // health task activity details
                                                  + "c."  + EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name()    + ", "
                                                  + "c."  + EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name()  + ", "
                                                  + "c."  + EHealthTaskActivityDetailsColumn.TEMPERATURE.name()    + ", "
                                                  + "c."  + EHealthTaskActivityDetailsColumn.PRODUCER.name()       + ", "
                                                  + "c."  + EHealthTaskActivityDetailsColumn.PRODUCT.name()        + ", "
                                                  + "c."  + EHealthTaskActivityDetailsColumn.AMOUNT.name()         + ", "
                                                  + "c."  + EHealthTaskActivityDetailsColumn.BUMPY.name()
                                                  + " FROM task a " // task table
                                                  + "INNER JOIN task_activity b " // task activity table
                                                  + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                  + " INNER JOIN health_task_activity_details c " // health task details table (joined to the task activity)
                                                  + "ON b." + ETaskActivityColumn.ID.name() + " = c." + EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();

    /**
     * Same shape as the eat query with the single play detail column; only getPlayTaskActivity
     * uses it, appending a WHERE on the task id.
     */
    private static final String SELECT_PLAY_TASKS = "SELECT "
                                                  + "a."  + ETaskColumn.ID.name()            + " AS " + ETaskColumn.ID.getAliasName() + ", "
                                                  + "a."  + ETaskColumn.CHILD_ID.name()      + ", "
                                                  + "a."  + ETaskColumn.TYPE.name()          + " AS " + ETaskColumn.TYPE.getAliasName() + ", "
                                                  // task activity details
                                                  + "b."  + ETaskActivityColumn.ID.name()          + ", "
                                                  + "b."  + ETaskActivityColumn.START_TIME.name()  + ", "
                                                  + "b."  + ETaskActivityColumn.END_TIME.name()    + ", "
                                                  + "b."  + ETaskActivityColumn.DURATION.name()    + ", "
                                                  + "b."  + ETaskActivityColumn.USED_TIMEZONE.name()    + ", "
                                                  + "b."  + ETaskActivityColumn.DESCRIPTION.name() + ", "
                                                  // play task activity details
                                                  + "c."  + EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name()
                                                  + " FROM task a " // task table
                                                  + "INNER JOIN task_activity b  " // task activity table
                                                  + "ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name()
                                                  + " INNER JOIN play_task_activity_details c  " // play task details table (joined to the task activity)
                                                  + "ON b." + ETaskActivityColumn.ID.name() + " = c." + EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID;

    public TaskDao(Context theContext)
    {
        // Passes the context to the base class, which provides getReadableDatabase,
        // getWriteableDatabase and closeDatabase for all methods below.
        super(theContext);
    }

    /**
     * Creates a new task.
     * @param theTask
     * @return the id of the new task or -1 on error
     */
    public int createTask(Task<?> theTask)
    {
        // Stays -1 unless the insert and the read-back both finish, and -1 is what callers get on
        // any failure.
        int newId = -1;

        SQLiteDatabase db = getWriteableDatabase();
        // Android runs this transaction in immediate mode, so the insert and the read-back below
        // act as one unit; endTransaction rolls the insert back unless setTransactionSuccessful
        // ran first.
        db.beginTransactionNonExclusive();

        try
        {
            ContentValues values = new ContentValues();
            // Only the child id and the numeric id of the task type are written; no task_activity
            // row is created here. A null theTask throws inside the try, so the method logs and
            // returns -1.
            values.put(ETaskColumn.CHILD_ID.name(),          theTask.getChildId());
            values.put(ETaskColumn.TYPE.name(),              theTask.getTaskType().getId());

            // SQLiteDatabase.insert returns the new row's rowid, or -1 when the insert fails,
            // without throwing; boxing into Long gives the toString used as the selection
            // argument.
            Long rowId = db.insert(TABLE_NAME, null, values);

            // Reads the task's ID column back by rowid instead of returning rowId itself, then
            // narrows it to int. For example, an insert returning 42 runs the query with selection
            // "rowid= ?" and argument "42", and the handler's numeric result becomes newId.
            newId = new ResultsetHandlerRowId().getData(db.query(TABLE_NAME, new String[] { ETaskColumn.ID.name() }, "rowid= ?", new String[] { rowId.toString() }, "", "", "")).intValue();
        }
        catch (final Exception e)
        {
            // Also covers a failed read-back after a successful insert; because the transaction is
            // then not marked successful, that insert is rolled back as well.
            newId = -1;
            Log.e("BCARE", "Error during save Task!", e);
        }

        // Any id from 0 upwards commits the insert; -1 from any failure leaves the transaction
        // unmarked.
        if (newId > -1)
        {
            db.setTransactionSuccessful();
        }

        // Runs on both paths, so the transaction is always ended; it commits only when it was
        // marked successful above and otherwise rolls back.
        db.endTransaction();

        closeDatabase();

        return newId;
    }

    /**
     * Stop the current running task activity. Updates the field END_TIME, DURATION
     * with the current time in milliseconds.
     * 
     * @param theTaskActivityId
     */
    public boolean stopRunningTaskActivity(int theTaskActivityId)
    {
        boolean update = false;
        // One timestamp taken before the update feeds both bound values, so END_TIME minus
        // START_TIME equals DURATION exactly. For example, START_TIME 1000 and a current time of
        // 61000 store END_TIME 61000 and DURATION 60000.
        Long currentTimeInMillis = System.currentTimeMillis();

        SQLiteDatabase db = getWriteableDatabase();
        // Same transaction pattern as createTask: the update is kept only if
        // setTransactionSuccessful runs before endTransaction.
        db.beginTransactionNonExclusive();

        try
        {
            // DURATION is computed by SQLite as now minus the stored START_TIME. The result true
            // means only that no exception was thrown, so an id that matches no row still yields true.
            db.execSQL("UPDATE task_activity SET " + ETaskActivityColumn.END_TIME.name() + " = ?, " + ETaskActivityColumn.DURATION.name() + " = ? - " + ETaskActivityColumn.START_TIME.name()
                    + " WHERE " + ETaskActivityColumn.ID.name() + " = ?", new Object[] { currentTimeInMillis, currentTimeInMillis, theTaskActivityId });
            update = true;
        }
        catch (final Exception e)
        {
            Log.e("BCARE", "Error during stop running task activity!", e);
        }

        // update is true only when execSQL returned without throwing, so a failing statement is
        // rolled back and false is returned.
        if (update)
        {
            db.setTransactionSuccessful();
        }

        db.endTransaction();

        closeDatabase();

        return update;
    }

    /**
     * Retrieves the last ended task activity of every task type for the given child.
     * @param theChildId
     * @return
     */
    public List<Task<BaseTaskActivity>> getLastEndedTask(int theChildId)
    {
        List<Task<BaseTaskActivity>> tasks = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            // The base-task handler maps task and activity columns only, which matches the columns
            // the per-type query selects.
            IResultSetHandler<List<Task<BaseTaskActivity>>> handler = new ResultSetHandlerBaseTasks(db);

            // Starts from one copy of the per-type query; each loop pass then appends another
            // branch for one ETaskType.
            String sql = SELECT_LAST_ENDED_TASKS;
            List<String> args = new ArrayList<String>();

            for (ETaskType type : ETaskType.values())
            {
                if (! sql.isEmpty())
                {
                    // UNION, unlike UNION ALL, drops rows that are identical across branches.
                    sql += " UNION ";
                }

                sql += SELECT_LAST_ENDED_TASKS;
                // Each pass adds its branch's arguments in placeholder order, child id then type
                // id; rawQuery binds them by position across the whole compound statement.
                args.add(String.valueOf(theChildId));
                args.add(String.valueOf(type.getId()));
            }
            // This ORDER BY sorts the combined result, newest END_TIME first. It names the column
            // without the b. prefix because the wrapped branches expose plain result columns.
            sql += " ORDER BY " + ETaskActivityColumn.END_TIME.name() + " DESC";
            String[] argsAsArray = args.toArray(new String[args.size()]);
            tasks = handler.getData(db.rawQuery(sql, argsAsArray));
        }
        catch (final Exception e)
        {
            // Unlike the other list methods, the error path here returns a new mutable ArrayList,
            // not Collections.emptyList().
            tasks = new ArrayList<Task<BaseTaskActivity>>();
            Log.e("BCARE", "Error during retrieve the latest Task.", e);
        }

        closeDatabase();

        return tasks;
    }

    /**
     *
     * @param theChildId
     * @param theType
     * @return
     */
    public Task<BaseTaskActivity> getLastRunningTask(int theChildId, ETaskType theType)
    {
        // Remains null when the query throws or when the handler does not return exactly one task.
        Task<BaseTaskActivity> result = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<BaseTaskActivity>>> handler = new ResultSetHandlerBaseTasks(db);
            String sql = SELECT_LAST_RUNNING_TASK;
            // The argument order follows the placeholders of SELECT_LAST_RUNNING_TASK: the outer
            // child id, the subquery child id, then the type id. A null theType throws here and is
            // caught below, so the result is null.
            String[] args = {String.valueOf(theChildId), String.valueOf(theChildId), String.valueOf(theType.getId())};

            List<Task<BaseTaskActivity>> tmpResult = handler.getData(db.rawQuery(sql, args));

            // The outer query returns every activity of one task id, so one Task is expected;
            // zero, for example when the child has no activity of this type, gives null.
            if (tmpResult.size() == 1)
            {
                result = tmpResult.get(0);
            }
            else
            {
                // Logged at verbose level, unlike the error-level log used by the single-task
                // lookups below, even though the result is also null.
                Log.v("BCARE", "Error during retrieve the last running task! Returned elements: " + tmpResult.size());
            }
        }
        catch (final Exception e)
        {
            Log.e("BCARE", "Error during retrieve the last running Task.", e);
        }

        closeDatabase();

        return result;
    }
    
    /**
     * 
     * @param theChildId
     * @return
     */
    public List<Task<BaseTaskActivity>> getCurrentRunningTasks(int theChildId)
    {
        List<Task<BaseTaskActivity>> tasks = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<BaseTaskActivity>>> handler = new ResultSetHandlerBaseTasks(db);
            // The same child id fills both placeholders, the outer filter and the subquery filter.
            String[] args = {String.valueOf(theChildId), String.valueOf(theChildId)};
            // Each returned task carries all of its activities, not only the open ones, because
            // the outer query filters by task id alone.
            tasks = handler.getData(db.rawQuery(SELECT_CURRENT_RUNNING_TASKS, args));
            
        }
        catch (final Exception e)
        {
            // On failure callers get an immutable empty list, so they must not add to it.
            tasks = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve the latest Task.", e);
        }

        closeDatabase();

        return tasks;
    }   

    /**
     * 
     * @param theChildId
     * @param theTaskType
     * @param theTime
     * @return
     */
    public List<Task<BaseTaskActivity>> getTasks(int theChildId, ETaskType theTaskType, long theTime)
    {
        // The default is an immutable empty list, which is also the result when anything below
        // throws.
        List<Task<BaseTaskActivity>> tasks = Collections.emptyList();

        try
        {
            // Truncates theTime to local midnight of the same day using the device's default time
            // zone, for example a time of 14:20 becomes 00:00:00.000 of that day.
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(theTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(theTime);
            // Calendar is lenient by default, so hour 24 and millisecond -1 give 23:59:59.999 of
            // the same day. For theTime at 10:30 on some day D, start is D 00:00:00.000 and end is
            // D 23:59:59.999 local time, so an activity starting at the next midnight belongs to
            // the next day only. The range is built from calendar fields, so on a daylight-saving
            // change day it spans 23 or 25 hours.
            end.set(Calendar.HOUR_OF_DAY, 24);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, -1);

            List<String> argsAsList = new ArrayList<String>();
            // The child id is added first because its placeholder comes first in SELECT_TASKS.
            argsAsList.add(String.valueOf(theChildId));

            String query = SELECT_TASKS;

            // A null type means no type filter, so activities of all types for the day are
            // returned.
            if (theTaskType != null)
            {
                argsAsList.add(String.valueOf(theTaskType.getId()));
                // Turns "AND {0} b.START_TIME >=?" into "AND a.TYPE = ? AND b.START_TIME >=?", and
                // the type id was added just before so it binds to that new placeholder, second in
                // order.
                query = query.replace("{0}", "a." + ETaskColumn.TYPE.name() + " = ? AND");
            }
            else
            {
                // Removing the token leaves "AND  b.START_TIME >=?", which is still valid SQL, and
                // no type argument is added.
                query = query.replace("{0}", "");
            }

            // rawQuery accepts only String arguments, so the range bounds go in as decimal text
            // after the optional type id, matching the last two placeholders.
            argsAsList.add(String.valueOf(start.getTimeInMillis()));
            argsAsList.add(String.valueOf(end.getTimeInMillis()));
            String[] args = argsAsList.toArray(new String[argsAsList.size()]);

            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<BaseTaskActivity>>> handler = new ResultSetHandlerBaseTasks(db);
            tasks = handler.getData(db.rawQuery(query, args));
        }
        catch (final Exception e)
        {
            tasks = Collections.emptyList();

            // The log names the type, or "ALL" when no type filter was given.
            String type = theTaskType != null ? theTaskType.name() : "ALL";
            Log.e("BCARE", "Error during retrieve the Tasks for \"" + type + "\".", e);
        }

        closeDatabase();

        return tasks;

    }

    /**
     * Retrieves an eat task by a Task.Id.
     * @param theTaskId
     * @return
     */
    public Task<EatTaskActivity> getEatTask(int theTaskId)
    {
        // Stays null when the query throws or when the handler does not return exactly one task.
        Task<EatTaskActivity> result = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            IResultSetHandler<List<Task<EatTaskActivity>>> handler = new ResultSetHandlerEatTasks(db);

            // The int id is written straight into the SQL text, so rawQuery gets null arguments.
            // With the inner join to the feed details table, a task with no details row gives no
            // rows and ends as null.
            String query = SELECT_EAT_TASKS + " WHERE a." + ETaskColumn.ID.name() + " = " + theTaskId;
            List<Task<EatTaskActivity>> tmpResult = handler.getData(db.rawQuery(query, null));

            // Exactly one task is accepted; any other count is logged at error level and null is
            // returned.
            if (tmpResult.size() == 1)
            {
                result = tmpResult.get(0);
            }
            else
            {
                Log.e("BCARE", "Error during retrieve the eat tasks! Returned elements: " + tmpResult.size());
            }
        }
        catch (Exception e)
        {
            Log.e("BCARE", "Error during retrieve Task with id " + theTaskId + ".", e);
        }

        closeDatabase();

        return result;
    }

    /**
     * 
     * @param theChildId
     * @param theTime
     * @return
     */
    public List<Task<EatTaskActivity>> getEatTasks(int theChildId, long theTime)
    {
        List<Task<EatTaskActivity>> tasks = Collections.emptyList();

        try
        {
            // Local midnight of the day containing theTime, in the device's default time zone.
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(theTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(theTime);
            // This range ends at 23:59:59.000 local time and START_TIME <= ? includes that bound;
            // getTasks and the other day lookups end at 23:59:59.999 instead.
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 0);

            List<String> argsAsList = new ArrayList<String>();
            argsAsList.add(String.valueOf(theChildId));

            // Appends the WHERE clause to SELECT_EAT_TASKS. The placeholders take the child id,
            // start and end in the order added below, and rows are sorted by activity start time
            // only, not by task id.
            String query = SELECT_EAT_TASKS + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? "
                                            + "AND b." + ETaskActivityColumn.START_TIME.name() + " >= ? "
                                            + "AND b." + ETaskActivityColumn.START_TIME.name() + " <= ? "
                                            + "ORDER BY b." + ETaskActivityColumn.START_TIME.name();

            argsAsList.add(String.valueOf(start.getTimeInMillis()));
            argsAsList.add(String.valueOf(end.getTimeInMillis()));
            String[] args = argsAsList.toArray(new String[argsAsList.size()]);

            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<EatTaskActivity>>> handler = new ResultSetHandlerEatTasks(db);

            // The eat-task handler reads the extra feed detail columns selected by
            // SELECT_EAT_TASKS.
            tasks = handler.getData(db.rawQuery(query, args));
        }
        catch (final Exception e)
        {
            tasks = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve the eat Tasks.", e);
        }

        closeDatabase();

        return tasks;

    }

    /**
     * Retrieves an express breast milk task by a Task.Id.
     * @param theTaskId
     * @return
     */
    public Task<ExpressBreastMilkTaskActivity> getExpressBreastMilkTask(int theTaskId)
    {
        // Stays null when the query throws or when the handler does not return exactly one task.
        Task<ExpressBreastMilkTaskActivity> result = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            IResultSetHandler<List<Task<ExpressBreastMilkTaskActivity>>> handler = new ResultSetHandlerExpressBreastMilkTasks(db);

            // The id goes straight into the SQL text, so no bound arguments are passed; a task
            // with no row in the express breast milk details table gives no rows and ends as null.
            String query = SELECT_EXPRESS_BREAST_MILK_TASKS + " WHERE a." + ETaskColumn.ID + " = " + theTaskId;
            List<Task<ExpressBreastMilkTaskActivity>> tmpResult = handler.getData(db.rawQuery(query, null));

            // Exactly one task is accepted; any other count is logged at error level and null is
            // returned.
            if (tmpResult.size() == 1)
            {
                result = tmpResult.get(0);
            }
            else
            {
                Log.e("BCARE", "Error during retrieve the express breast milk tasks! Returned elements: " + tmpResult.size());
            }
        }
        catch (Exception e)
        {
            Log.e("BCARE", "Error during retrieve Task with id " + theTaskId + ".", e);
        }

        closeDatabase();

        return result;
    }

    /**
     *
     * @param theChildId
     * @param theTime
     * @return
     */
    public List<Task<ExpressBreastMilkTaskActivity>> getExpressBreastMilkTasks(int theChildId, long theTime)
    {
        List<Task<ExpressBreastMilkTaskActivity>> tasks = Collections.emptyList();

        try
        {
            // Local midnight of the day containing theTime, in the device's default time zone.
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(theTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(theTime);
            // Ends at 23:59:59.999 of the same day, as in getTasks.
            end.set(Calendar.HOUR_OF_DAY, 24);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, -1);

            List<String> argsAsList = new ArrayList<String>();
            argsAsList.add(String.valueOf(theChildId));

            // The placeholders take the child id, range start and range end in the order added
            // below, and rows are sorted by activity start time.
            String query = SELECT_EXPRESS_BREAST_MILK_TASKS + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? "
                           + "AND b." + ETaskActivityColumn.START_TIME.name() + " >= ? "
                           + "AND b." + ETaskActivityColumn.START_TIME.name() + " <= ? "
                           + "ORDER BY b." + ETaskActivityColumn.START_TIME.name();

            argsAsList.add(String.valueOf(start.getTimeInMillis()));
            argsAsList.add(String.valueOf(end.getTimeInMillis()));
            String[] args = argsAsList.toArray(new String[argsAsList.size()]);

            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<ExpressBreastMilkTaskActivity>>> handler =
                    new ResultSetHandlerExpressBreastMilkTasks(db);

            tasks = handler.getData(db.rawQuery(query, args));
        }
        catch (final Exception e)
        {
            // On failure callers get an immutable empty list.
            tasks = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve the latest Tasks.", e);
        }

        closeDatabase();

        return tasks;

    }

    /**
     * 
     * @param theChildId
     * @param theTime
     * @return
     */
    public List<Task<HygieneTaskActivity>> getHygieneTasks(int theChildId, long theTime)
    {
        List<Task<HygieneTaskActivity>> tasks = Collections.emptyList();

        try
        {
            // Local midnight of the day containing theTime; the end below is 23:59:59.999 of that
            // day, as in getTasks.
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(theTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(theTime);
            end.set(Calendar.HOUR_OF_DAY, 24);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, -1);

            List<String> argsAsList = new ArrayList<String>();
            argsAsList.add(String.valueOf(theChildId));
            
            // The placeholders take the child id, range start and range end in the order added
            // below, and only activities with a hygiene details row are matched.
            String query = SELECT_HYGIENE_TASKS + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? "
                    + "AND b." + ETaskActivityColumn.START_TIME.name() + " >= ? "
                    + "AND b." + ETaskActivityColumn.START_TIME.name() + " <= ? "
                    + "ORDER BY b." + ETaskActivityColumn.START_TIME.name();

            argsAsList.add(String.valueOf(start.getTimeInMillis()));
            argsAsList.add(String.valueOf(end.getTimeInMillis()));
            String[] args = argsAsList.toArray(new String[argsAsList.size()]);

            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<HygieneTaskActivity>>> handler =
                                                                     new ResultSetHandlerHygieneTasks(db);

            // The hygiene handler reads the ten hygiene detail columns selected by
            // SELECT_HYGIENE_TASKS.
            tasks = handler.getData(db.rawQuery(query, args));
        }
        catch (final Exception e)
        {
            tasks = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve the hygiene Task.", e);
        }

        closeDatabase();

        return tasks;
    }
    
    /**
     * Gets a hygiene task with its activities by the task id.
     * @param theTaskId
     * @return
     */
    public Task<HygieneTaskActivity> getHygieneTaskActivity(int theTaskId)
    {
        // Stays null when the query throws or when the handler does not return exactly one task.
        Task<HygieneTaskActivity> result = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            IResultSetHandler<List<Task<HygieneTaskActivity>>> handler = new ResultSetHandlerHygieneTasks(db);

            // The id is written into the SQL text, so rawQuery gets null arguments; the inner join
            // to the hygiene details table means a task without such rows returns nothing.
            String query = SELECT_HYGIENE_TASKS + " WHERE a." + ETaskColumn.ID + " = " + theTaskId;
            List<Task<HygieneTaskActivity>> tmpResult = handler.getData(db.rawQuery(query, null));

            // Exactly one task is accepted; any other count is logged at error level and null is
            // returned.
            if (tmpResult.size() == 1)
            {
                result = tmpResult.get(0);
            }
            else
            {
                Log.e("BCARE", "Error during retrieve the hygiene tasks! Returned elements: " + tmpResult.size());
            }
        }
        catch (Exception e)
        {
            Log.e("BCARE", "Error during retrieve Task with id " + theTaskId + ".", e);
        }

        closeDatabase();

        return result;
    }
    
    /**
     * 
     * @param theChildId
     * @param theTime
     * @return
     */
    public List<Task<HealthTaskActivity>> getHealthTasks(int theChildId, long theTime)
    {
        List<Task<HealthTaskActivity>> tasks = Collections.emptyList();

        try
        {
            // Local midnight of the day containing theTime; the end below is 23:59:59.999 of that
            // day, as in getTasks.
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(theTime);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(theTime);
            end.set(Calendar.HOUR_OF_DAY, 24);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, -1);

            List<String> argsAsList = new ArrayList<String>();
            argsAsList.add(String.valueOf(theChildId));

            // The placeholders take the child id, range start and range end in the order added
            // below, and only activities with a health details row are matched.
            String query = SELECT_HEALTH_TASKS + " WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? "
                           + "AND b." + ETaskActivityColumn.START_TIME.name() + " >= ? "
                           + "AND b." + ETaskActivityColumn.START_TIME.name() + " <= ? "
                           + "ORDER BY b." + ETaskActivityColumn.START_TIME.name();

            argsAsList.add(String.valueOf(start.getTimeInMillis()));
            argsAsList.add(String.valueOf(end.getTimeInMillis()));
            String[] args = argsAsList.toArray(new String[argsAsList.size()]);

            SQLiteDatabase db = getReadableDatabase();
            IResultSetHandler<List<Task<HealthTaskActivity>>> handler =
                    new ResultSetHandlerHealthTasks(db);

            // The health handler reads the seven health detail columns selected by
            // SELECT_HEALTH_TASKS.
            tasks = handler.getData(db.rawQuery(query, args));
        }
        catch (final Exception e)
        {
            tasks = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve the health Tasks.", e);
        }

        closeDatabase();

        return tasks;
    }

    public Task<HealthTaskActivity> getHealthTaskActivity(int theTaskId)
    {
        // Looks up one health task with its activities by task id; stays null when the query
        // throws or when the handler does not return exactly one task.
        Task<HealthTaskActivity> result = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            IResultSetHandler<List<Task<HealthTaskActivity>>> handler = new ResultSetHandlerHealthTasks(db);

            // The id is written into the SQL text, so rawQuery gets null arguments; the inner join
            // to the health details table means a task without such rows returns nothing.
            String query = SELECT_HEALTH_TASKS + " WHERE a." + ETaskColumn.ID + " = " + theTaskId;
            List<Task<HealthTaskActivity>> tmpResult = handler.getData(db.rawQuery(query, null));

            // Exactly one task is accepted; any other count is logged at error level and null is
            // returned.
            if (tmpResult.size() == 1)
            {
                result = tmpResult.get(0);
            }
            else
            {
                Log.e("BCARE", "Error during retrieve the health tasks! Returned elements: " + tmpResult.size());
            }
        }
        catch (Exception e)
        {
            Log.e("BCARE", "Error during retrieve Task with id " + theTaskId + ".", e);
        }

        closeDatabase();

        return result;
    }

    public Task<PlayTaskActivity> getPlayTaskActivity(int theTaskId)
    {
        // Looks up one play task with its activities by task id; stays null when the query throws
        // or when the handler does not return exactly one task.
        Task<PlayTaskActivity> result = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            IResultSetHandler<List<Task<PlayTaskActivity>>> handler = new ResultSetHandlerPlayTasks(db);

            // SELECT_PLAY_TASKS has no WHERE clause of its own, so this filter by task id is its
            // only one; the id is written into the SQL text, and rawQuery gets null arguments.
            String query = SELECT_PLAY_TASKS + " WHERE a." + ETaskColumn.ID + " = " + theTaskId;
            List<Task<PlayTaskActivity>> tmpResult = handler.getData(db.rawQuery(query, null));

            // Exactly one task is accepted; any other count is logged at error level and null is
            // returned.
            if (tmpResult.size() == 1)
            {
                result = tmpResult.get(0);
            }
            else
            {
                Log.e("BCARE", "Error during retrieve the change play tasks! Returned elements: " + tmpResult.size());
            }
        }
        catch (Exception e)
        {
            Log.e("BCARE", "Error during retrieve Task with id " + theTaskId + ".", e);
        }

        closeDatabase();

        return result;
    }

    @Override
    protected String getTablename()
    {
        // Gives the base class the same "task" name that createTask inserts into.
        return TABLE_NAME;
    }
}

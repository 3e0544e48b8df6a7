/*
 * Reads one child's tasks, their activities and per-type detail rows from SQLite and returns them
 * as typed task lists for statistic diagrams. Each public method starts from one of the static
 * SELECT strings. These join task (alias a), task_activity (b) and a detail table (c) and end in
 * an open WHERE. The method appends conditions for task type, child and time window, optionally
 * narrows by detail types, and runs the statement with rawQuery. A result set handler matched to
 * that query's columns turns the cursor into Task objects. Every method opens a readable database
 * first, calls closeDatabase afterwards whether or not the query succeeded, and returns an empty
 * list when anything throws.
 */
package de.quamerix.bcare.services.daos.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.EHealthStatisticTypes;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerEatTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerExpressBreastMilkTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHealthTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHealthTemperatureTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHygieneTasks;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerPlayTasks;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Dao class to retrieve data which based on all tasks / task activities, which are needed to generate diagrams 
 * with statistics for all different task types.
 */
public class TaskStatisticDao extends AbstractStatisticsDao 
{
    /**
     * Table used in the FROM part of every query below, always under alias a. The joined
     * task_activity and detail tables are written out literally under aliases b and c, and every
     * WHERE fragment built in this class depends on these three aliases.
     */
    private static final String TABLE_NAME = "task";

    /**
     * Feed query: task a joined to its activities b and to feed_task_activity_details c. Both
     * joins are INNER, so a task appears only together with activities that have a detail row. The
     * task's ID and TYPE are selected under their alias names, so in the cursor they stay
     * distinguishable from b's ID and c's TYPE. The string ends in "WHERE ", so every use must
     * append a condition before running it.
     */
    private static final String SELECT_EAT_TASKS = "SELECT " +
							                        "a." + TableDefinitionTask.ETaskColumn.ID.name() 
													   + " AS " + TableDefinitionTask.ETaskColumn.ID.getAliasName() + ", " +
							                        "a." + TableDefinitionTask.ETaskColumn.CHILD_ID.name() + ", " +
													"a." + TableDefinitionTask.ETaskColumn.TYPE.name() 
													   + " AS " + TableDefinitionTask.ETaskColumn.TYPE.getAliasName() + ", " +
													"b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + ", " +
							                        "b." + TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name() + ", " +
							                        "b." + TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name() + ", " +
													"b." + TableDefinitionTaskActivity.ETaskActivityColumn.DURATION.name() + ", " +
													"b." + TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name() + ", " +
													"b." + TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name() + ", " +
													// eat task activity details columns
		                                            " c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.TYPE.name() + ", " +
		                                            "c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.AMOUNT.name() + ", " +
		                                            "c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.FOOD_TYPE.name() + ", " +
		                                            "c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name() + ", " +
				                                    "c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name() + " " +
		                                            "FROM " + TABLE_NAME + " a " +
		                                            // join task and task_activity table
		                                            "INNER JOIN task_activity b  " +
		                                            "ON a." + TableDefinitionTask.ETaskColumn.ID.name() + " = " +
		                                            "b." + TableDefinitionTaskActivity.ETaskActivityColumn.TASK_ID.name() + " " +
		                                            // join task_activity and feed_task_activity_details table
		                                            "INNER JOIN feed_task_activity_details c " +
		                                            "ON b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + " = " +
		                                            "c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " " +
		                                            // where conditions the caller will pass to the database
		                                            "WHERE ";

    /**
     * Express breast milk query with the same task and activity columns and the same join shape,
     * plus TYPE and AMOUNT from express_breast_milk_task_activity_details. It also ends in an open
     * WHERE; getExpressBreastMilkStatistics appends the type, child and time conditions, using
     * three "?" placeholders.
     */
    private static final String SELECT_EXPRESS_BREAST_MILK_TASKS = "SELECT " +
	                                                               "a." + TableDefinitionTask.ETaskColumn.ID.name() + " AS " +  TableDefinitionTask.ETaskColumn.ID.getAliasName() + 
	                                                          		", " +
								                                   "a." + TableDefinitionTask.ETaskColumn.CHILD_ID.name() + ", " +
																   "a." + TableDefinitionTask.ETaskColumn.TYPE.name() + " AS " +  TableDefinitionTask.ETaskColumn.TYPE.getAliasName() + 
							                                  	   ", " +
								                                   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + ", " +
								                                   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name() + ", " +
								                                   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name() + ", " +
																   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DURATION.name() + ", " +
																   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name() + ", " +
																   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name() + ", " +
								                                   // express breast milk columns
								                                   " c." + TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name() + 
		                                                                                               ", " +
		                                                             "c." + TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name() + 
		                                                                                               " " +
								                                   "FROM " + TABLE_NAME + " a " +
								                                   // join task and task_activity table
								                                   "INNER JOIN task_activity b  " +
								                                   "ON a." + TableDefinitionTask.ETaskColumn.ID.name() + " = " +
								                                   "b." + TableDefinitionTaskActivity.ETaskActivityColumn.TASK_ID.name() + " " +
								                                   // join task_activity and express_breast_milk_task_activity_details table
								                                   "INNER JOIN express_breast_milk_task_activity_details c  " +
								                                   "ON b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + " = " +
								                                   "c." + TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " " +
					                                               // where conditions the caller will pass to the database
					                                               "WHERE ";

    
    /**
     * Hygiene query selecting the shared task and activity columns plus the
     * hygiene_task_activity_details columns: producer, product, specifics, hygiene type, size and
     * the two amount/color pairs. getHygieneAmountStatistics appends its conditions after the
     * trailing WHERE, including the optional HYGIENE_TYPE filter on alias c.
     */
    private static final String SELECT_HYGIENE = "SELECT " +
					                             "a." + TableDefinitionTask.ETaskColumn.ID.name() + " AS " +  TableDefinitionTask.ETaskColumn.ID.getAliasName() + 
					                        	 ", " +
							                     "a." + TableDefinitionTask.ETaskColumn.CHILD_ID.name() + ", " +
												 "a." + TableDefinitionTask.ETaskColumn.TYPE.name() + " AS " +  TableDefinitionTask.ETaskColumn.TYPE.getAliasName() + 
				                            	 ", " +
							                     "b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + ", " +
							                     "b." + TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name() + ", " +
							                     "b." + TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name() + ", " +
												 "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DURATION.name() + ", " +
												 "b." + TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name() + ", " +
												 "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name() + ", " +
							                     // hygiene columns
							                     "c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.PRODUCER.name() + ", " +
							                     "c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.PRODUCT.name() + ", " +
							                     " c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.SPECIFICS.name() + 
							                     ", " +
							                     " c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() +
							                     ", " +
							                     " c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.SIZE.name() + ", " +
							                     "c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.AMOUNT_1.name() + 
							                     ", " +
							                     " c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.COLOR_1.name() + ", " +
							                     "c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.AMOUNT_2.name() + 
							                     ", " +
							                     " c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.COLOR_2.name() + " " +
							                     "FROM " + TABLE_NAME + " a INNER JOIN task_activity b ON a." + TableDefinitionTask.ETaskColumn.ID.name() + 
							                                                   " = b." + TableDefinitionTaskActivity.ETaskActivityColumn.TASK_ID.name() + " " +
							                  // join task_activity and hygiene_task_activity_details table
							                  "INNER JOIN hygiene_task_activity_details c ON b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + " = c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " " +
							                  // where conditions the caller will pass to the database
							                  "WHERE ";
    
    /**
     * Health query joined to health_task_activity_details. Besides producer, product, amount,
     * temperature and bumpy, it selects HEALTH_TYPE and SPECIFIC_TYPE, which getHealthStatistics
     * filters on. It is package-private, so other classes of this package can reuse it.
     */
    static final String SELECT_HEALTH_TASKS = "SELECT " +
	                                              "a." + TableDefinitionTask.ETaskColumn.ID.name() + " AS " +  TableDefinitionTask.ETaskColumn.ID.getAliasName() + 
	                                              ", " +
							                      "a." + TableDefinitionTask.ETaskColumn.CHILD_ID.name() + ", " +
												  "a." + TableDefinitionTask.ETaskColumn.TYPE.name() + " AS " +  TableDefinitionTask.ETaskColumn.TYPE.getAliasName() + 
			                                 	  ", " +
							                      "b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + ", " +
							                      "b." + TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name() + ", " +
							                      "b." + TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name() + ", " +
												  "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DURATION.name() + ", " +
												  "b." + TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name() + ", " +
												  "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name() + ", " +
							                      // health columns
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + 
							                      ", " +
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.PRODUCER.name() + 
							                      ", " +
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.PRODUCT.name() + 
							                      ", " +
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.AMOUNT.name() + 
				                                  ", " +
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name() + 
							                      ", " +
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.TEMPERATURE.name() + 
							                      ", " +
							                      " c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.BUMPY.name() + " " +
							                      // join task and task_activity table
							                      "FROM " + TABLE_NAME + " a INNER JOIN task_activity b  ON a." + TableDefinitionTask.ETaskColumn.ID.name() + 
							                                                    " = b." + TableDefinitionTaskActivity.ETaskActivityColumn.TASK_ID.name() + " " +
							                      // join task_activity and health_task_activity_details table
							                      "INNER JOIN health_task_activity_details c  ON b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + 
							                                                  " = c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " " +
							                      // where conditions the caller will pass to the database
							                      "WHERE ";	

    /**
     * Play query; the only column taken from play_task_activity_details is ON_HIS_OWN. It is
     * joined and left open after WHERE like the other SELECT strings.
     */
    static final String SELECT_PLAY_TASKS = "SELECT " +
				                               	"a." + TableDefinitionTask.ETaskColumn.ID.name() + " AS " +  TableDefinitionTask.ETaskColumn.ID.getAliasName() + 
				                              	", " +
								             	"a." + TableDefinitionTask.ETaskColumn.CHILD_ID.name() + ", " +
												"a." + TableDefinitionTask.ETaskColumn.TYPE.name() + " AS " +  TableDefinitionTask.ETaskColumn.TYPE.getAliasName() + 
				                                ", " +
								                "b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + ", " +
								                "b." + TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name() + ", " +
								                "b." + TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name() + ", " +
												"b." + TableDefinitionTaskActivity.ETaskActivityColumn.DURATION.name() + ", " +
												"b." + TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name() + ", " +
												"b." + TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name() + ", " +
								                // play columns
								                " c." + TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name() + " " +
								                // join task and task_activity table
								                "FROM " + TABLE_NAME + " a INNER JOIN task_activity b  ON a." + TableDefinitionTask.ETaskColumn.ID.name() + 
								                                              " = b." + TableDefinitionTaskActivity.ETaskActivityColumn.TASK_ID.name() + " " +
								                // join task_activity and play_task_activity_details table
								                "INNER JOIN play_task_activity_details c ON b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + 
								                                            " = c." + TableDefinitionPlayTaskActivityDetails.EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " " +
								                // where conditions the caller will pass to the database
								                "WHERE ";
    
    /**
     * Temperature query that, unlike the others, already carries conditions: detail HEALTH_TYPE
     * equal to the MEDICINE id, task TYPE equal to the HEALTH id, and one "?" for the child id. It
     * ends in "AND ", so the caller must append a time condition. The ids are concatenated into
     * the text as numbers when the class is initialised.
     */
    static final String SELECT_HEALTH_TEMPERATURE_TASKS = 
            "SELECT " +
                    "a." + TableDefinitionTask.ETaskColumn.ID.name() + " AS " + TableDefinitionTask.ETaskColumn.ID.getAliasName() + ", " +
                    "a." + TableDefinitionTask.ETaskColumn.CHILD_ID.name() + ", " +
                    "a." + TableDefinitionTask.ETaskColumn.TYPE.name() + " AS " +  TableDefinitionTask.ETaskColumn.TYPE.getAliasName() + ", " +
                    "b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() + ", " +
                    "b." + TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name() + ", " +
                    "b." + TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name() + ", " +
                    "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DURATION.name() + ", " +
                    "b." + TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name() + ", " +
                    "c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.TEMPERATURE.name() + ", " +
                    "b." + TableDefinitionTaskActivity.ETaskActivityColumn.DESCRIPTION.name() + ", " +
                    "c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + " " +
                    // join task and task_activity table
                    "FROM " + TABLE_NAME + " a INNER JOIN task_activity b  " +
                     "ON a." + TableDefinitionTask.ETaskColumn.ID.name() + " = b." + TableDefinitionTaskActivity.ETaskActivityColumn.TASK_ID.name() + " " +
                    // join task_activity and health_task_activity_details table
                    "INNER JOIN health_task_activity_details c " +
                            "ON b." + TableDefinitionTaskActivity.ETaskActivityColumn.ID.name() +
                            " = c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID +
                    // where conditions the caller will pass to the database
                    " WHERE c." + TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name() + " = " + EHealthType.MEDICINE.getId() + " " +
                           "AND a." + TableDefinitionTask.ETaskColumn.TYPE + " = " + ETaskType.HEALTH.getId() + " AND " +
                           "a." + TableDefinitionTask.ETaskColumn.CHILD_ID + " = ? AND ";
    

	/**
	 * Creates the dao for the given Android context, which is handed to the base class; no
	 * database is opened here, only inside each statistic method.
	 */
	public TaskStatisticDao(Context context)
    {
	    super(context);
    }

	
	/**
	 * Statistic queries span several joined tables, so no single table name exists. Every call to
	 * this method fails with UnsupportedOperationException, and any base-class path that needs a
	 * table name cannot be used with this dao.
	 */
	@Override
    protected String getTablename()
    {
	    throw new UnsupportedOperationException("\"getTableDefinition()\" is not permitted on statistic daos!");
    }

	
	/**
	 * Generate a list of task activities which contains all needed data to fill a feed diagram. 
	 * @param childId			The ID of the child
	 * @param fromTime			Start time to search for
	 * @param toTime			End time to search for
	 * @param includeRunning	Include a running task activity if available
	 * @param types				Search for all given types (categories), if empty all types are searched for
	 * @return					A list of eat task activities
	 */
	public List<Task<EatTaskActivity>> getEatStatistics(int childId,
														long fromTime, 
											            long toTime, 
											            boolean includeRunning,
											            EEatType... types) 
	{
		// Starts as the immutable empty list. The caller also gets it when building or running the
		// query throws, so callers must not try to add to the result.
		List<Task<EatTaskActivity>> taskList = Collections.emptyList();
	    	
        // Everything from opening the database to mapping the cursor sits inside this try, so any
        // exception, a SQL error for instance, ends in the catch below.
        try
        {
        	SQLiteDatabase database = getReadableDatabase();
            // The handler is tied to the feed query's column set; its getData builds the Task
            // objects from the cursor.
            IResultSetHandler resultSetHandler = new ResultSetHandlerEatTasks(database);

            // generate basic where clause
            String whereClause = "a." + TableDefinitionTask.ETaskColumn.TYPE + " = " + ETaskType.EAT.getId() + " AND a." +
            					 TableDefinitionTask.ETaskColumn.CHILD_ID + " = ? AND ";
            // Running activities are only admitted when they are requested and the window starts
            // before the current time. For a window lying wholly in the future, the plain overlap
            // condition in the else branch is used even if includeRunning is true.
            if (includeRunning == true                                                               && 
            	fromTime < Calendar.getInstance().getTimeInMillis())
            {
            	// Overlap test: an activity matches if it ends at or after fromTime, or has
            	// END_TIME 0, and starts at or before toTime. With fromTime 1000 and toTime 2000,
            	// an activity from 500 to 1500 matches, one from 2100 to 2500 does not, and one
            	// started at 1800 with END_TIME 0 matches. The bounds are concatenated as numbers;
            	// only the child id is a bound parameter.
            	whereClause += "(b." + ETaskActivityColumn.END_TIME.name() + " >= " + fromTime + " OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND b." + ETaskActivityColumn.START_TIME.name() + " <= " + toTime;
            }
            else
            {
            	// Same overlap test without the END_TIME 0 alternative. A row with END_TIME 0 can
            	// therefore never satisfy END_TIME >= fromTime for a positive fromTime, and
            	// running activities drop out.
            	whereClause += "b." + ETaskActivityColumn.END_TIME.name() + " >= " + fromTime + " AND b." + ETaskActivityColumn.START_TIME.name() + " <= " + toTime;
            }
            
            // if types are available extend where clause
            if (types != null               && 
                types.length > 0)
            {
                // Builds " AND (c.TYPE = x OR c.TYPE = y ...)". The first type opens the
                // parenthesis, later ones are ORed in, and the closing parenthesis is added after
                // the loop. For two types with ids 1 and 2 the suffix is " AND (c.TYPE = 1 OR
                // c.TYPE = 2)". A duplicate type only repeats an equivalent OR term.
                String typesWhere = "";
                for (EEatType type : types)
                {
                    if (typesWhere.isEmpty() == true)
                    {
                        typesWhere += " AND (c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.TYPE + " = " + type.getId();
                    }
                    else
                    {
                        typesWhere += " OR c." + TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn.TYPE + " = " + type.getId();
                    }
                }
                whereClause += typesWhere + ")";
            }
                        
            // The WHERE fragment is appended to the open SELECT, and results are ordered by
            // activity start time; the single argument fills the child id placeholder.
            Cursor cursor = database.rawQuery(SELECT_EAT_TASKS + whereClause + " ORDER BY b." + ETaskActivityColumn.START_TIME.name(), new String[] { String.valueOf(childId) });
            // Unchecked cast; it relies on the feed handler producing Task objects of
            // EatTaskActivity.
            taskList = (List<Task<EatTaskActivity>>) resultSetHandler.getData(cursor);
        }
        catch (Exception e) 
        {
        	// Failures are absorbed here: the error is logged under the BCARE tag, and the caller
        	// gets an empty list, the same result as a query that found nothing.
        	taskList = Collections.emptyList();
        	Log.e("BCARE", "Error during retrieve feed statistic data for childId " + childId + ".", e);
        }
        
        // Reached after both the success and the failure path, so the database opened in the try
        // is closed either way.
        closeDatabase();
			
		return taskList;
	}


	
	/**
	 * Generate a list of task activities which contains all needed data to fill a express breast milk diagram. 
	 * @param childId			The ID of the child
	 * @param fromTime			Start time to search for
	 * @param toTime			End time to search for
	 * @param includeRunning	Include a running task activity if available
	 * @return					A list of express breast milk task activities
	 */
	public List<Task<ExpressBreastMilkTaskActivity>> getExpressBreastMilkStatistics(int childId,
	                                                                                long fromTime, 
	                                                                                long toTime, 
	                                                                                boolean includeRunning) 
	{
		List<Task<ExpressBreastMilkTaskActivity>> taskList = Collections.emptyList();
	    	
        try
        {
        	SQLiteDatabase database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerExpressBreastMilkTasks(database);
    		
            // This string begins with the full SELECT, not just the WHERE part, so the later
            // rawQuery runs it unchanged. The child condition leaves the first "?" for the child
            // id.
            String whereClause = SELECT_EXPRESS_BREAST_MILK_TASKS + "a." + TableDefinitionTask.ETaskColumn.TYPE + " = " + ETaskType.EXPRESS_BREAST_MILK.getId() + " AND " +
                    			 "a." + TableDefinitionTask.ETaskColumn.CHILD_ID + " = ? AND ";
            
            // endTime carries the lower bound compared with END_TIME (fromTime), and beginTime
            // carries the upper bound compared with START_TIME (toTime). Both branches assign the
            // same values; only the SQL text differs.
            String endTime, beginTime;
            if (includeRunning == true                                                               && 
            	fromTime < Calendar.getInstance().getTimeInMillis())
            {
            	// Running variant with placeholders: END_TIME >= fromTime or END_TIME = 0, and
            	// START_TIME <= toTime. It applies only when running activities are requested and
            	// the window starts before now.
            	whereClause += "(b." + ETaskActivityColumn.END_TIME.name() + " >= ? OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND b." + ETaskActivityColumn.START_TIME.name() + " <= ?";
            	endTime = String.valueOf(fromTime);
            	beginTime = String.valueOf(toTime);
            }
            else
            {
                whereClause += " b." + ETaskActivityColumn.END_TIME.name() + " >= ? AND b." + ETaskActivityColumn.START_TIME.name() + " <= ?";
            	endTime = String.valueOf(fromTime);
            	beginTime = String.valueOf(toTime);
            }
                    		
            // Here ORDER BY is appended to the statement itself, after the time condition.
            whereClause += " ORDER BY b." + ETaskActivityColumn.START_TIME.name();
                    		
            // Arguments must follow the placeholder order: child id, then fromTime for END_TIME,
            // then toTime for START_TIME. For childId 7, fromTime 1000 and toTime 2000 the array
            // is {"7", "1000", "2000"}.
            Cursor cursor = database.rawQuery(whereClause, new String[] { String.valueOf(childId), endTime, beginTime });
            taskList = (List<Task<ExpressBreastMilkTaskActivity>>) resultSetHandler.getData(cursor);
        }
        catch (Exception e) 
        {
        	// On any exception the result is an empty list and the error is logged with the child
        	// id.
        	taskList = Collections.emptyList();
        	Log.e("BCARE", "Error during retrieve express breast milk statistic data for childId " + childId + ".", e);
        }
        
        // Closes the database on both the success and the failure path.
        closeDatabase();
			
		return taskList;
	}


	/**
	 * Returns one child's hygiene tasks whose activities overlap fromTime..toTime, optionally
	 * limited to activities whose HYGIENE_TYPE matches one of the given types. The query shape and
	 * the handling of running activities follow getEatStatistics.
	 */
	public List<Task<HygieneTaskActivity>> getHygieneAmountStatistics(int childId,
	                                                                  long fromTime, 
	                                                                  long toTime, 
	                                                                  boolean includeRunning,
	                                                                  EHygieneType... types) 
	{
		List<Task<HygieneTaskActivity>> taskList = Collections.emptyList();
	    	
        try
        {
        	SQLiteDatabase database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerHygieneTasks(database);

            // generate basic where clause
            String whereClause = "a." + TableDefinitionTask.ETaskColumn.TYPE + " = " + ETaskType.HYGIENE.getId() + " AND a." +
            		             TableDefinitionTask.ETaskColumn.CHILD_ID + " = ? AND ";
            // Rows with END_TIME 0 are admitted only when running activities are requested and the
            // window begins before the current time.
            if (includeRunning == true                                                               && 
            	fromTime < Calendar.getInstance().getTimeInMillis())
            {
            	whereClause += "(b." + ETaskActivityColumn.END_TIME.name() + " >= " + fromTime + " OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND b." + ETaskActivityColumn.START_TIME.name() + " <= " + toTime;
            }
            else
            {
            	whereClause += "b." + ETaskActivityColumn.END_TIME.name() + " >= " + fromTime + " AND b." + ETaskActivityColumn.START_TIME.name() + " <= " + toTime;
            }
                    		
    		// if types are available extend where clause
            if (types != null               && 
            	types.length > 0)
    		{
    			// Produces " AND (c.HYGIENE_TYPE = x OR c.HYGIENE_TYPE = y)". The parenthesis
    			// keeps the OR terms from binding to the preceding AND conditions on task type,
    			// child and time, which would otherwise let any row matching a later type slip
    			// past them.
    			String typesWhere = "";
    			for (EHygieneType type : types)
    			{
    				if (typesWhere.isEmpty() == true)
    				{
    					typesWhere += " AND (c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE+ " = " + type.getId();
    				}
    				else
    				{
    					typesWhere += " OR c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE+ " = " + type.getId();
    				}
    			}
    			whereClause += typesWhere + ")"; 
    		}

    		// Only the child id is a parameter; the time bounds and type ids are already part of
    		// the text.
    		Cursor cursor = database.rawQuery(TaskStatisticDao.SELECT_HYGIENE + whereClause + " ORDER BY b." + ETaskActivityColumn.START_TIME.name(), new String[] { String.valueOf(childId) });
                            
            taskList = (List<Task<HygieneTaskActivity>>) resultSetHandler.getData(cursor);
        }
        catch (Exception e) 
        {
        	// Errors are logged and turned into an empty list.
        	taskList = Collections.emptyList();
        	Log.e("BCARE", "Error during retrieve hygiene statistic data for childId " + childId + ".", e);
        }
        
        // Closes the database whether the query succeeded or not.
        closeDatabase();
			
		return taskList;
	}


	
	/**
	 * Returns one child's health tasks overlapping the window, optionally restricted to the given
	 * statistic types. Each type becomes a HEALTH_TYPE condition, plus a SPECIFIC_TYPE condition
	 * for non-sleep types. All time bounds and ids are bound as parameters.
	 */
	public List<Task<HealthTaskActivity>> getHealthStatistics(int childId, 
	                                                          long fromTime,
                                                              long toTime, 
                                                              boolean includeRunning, 
                                                              EHealthStatisticTypes... types)
	{
		List<Task<HealthTaskActivity>> taskList = Collections.emptyList();
	    
        try
        {
			String whereClause;
            SQLiteDatabase database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerHealthTasks(database);

            // generate basic where clause
            whereClause = TaskStatisticDao.SELECT_HEALTH_TASKS + "a." + TableDefinitionTask.ETaskColumn.TYPE + " = " + ETaskType.HEALTH.getId() + " AND a." +
                    	  TableDefinitionTask.ETaskColumn.CHILD_ID + " = ? AND ";
            // Both branches bind fromTime and toTime as parameters. END_TIME 0 rows are added only
            // when running activities are requested and the window starts before now.
            if (includeRunning == true                                                               && 
            	fromTime < Calendar.getInstance().getTimeInMillis())
            {
            	whereClause += "(b." + ETaskActivityColumn.END_TIME.name() + " >= ? OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND b." + ETaskActivityColumn.START_TIME.name() + " <= ?";
            }
            else
            {
            	whereClause += "b." + ETaskActivityColumn.END_TIME.name() + " >= ? AND b." + ETaskActivityColumn.START_TIME.name() + " <= ?";
            }

            // add where condition for given health statistic types if available
            String typesWhere = "";
            // The fixed first three arguments match the "?" in the child and time conditions. Type
            // arguments are appended in the same order in which their placeholders are written.
            List<String> arguments = new ArrayList<>(Arrays.asList(String.valueOf(childId), String.valueOf(fromTime), String.valueOf(toTime)));
            // A null types array means no type filter. An empty array also leaves typesWhere
            // empty, so the check below adds no closing parenthesis either.
            if (types != null)
            {
                for (EHealthStatisticTypes type : types)
                {
                    // HEALTH_TYPE holds EHealthType ids: SLEEP stands for itself, every other
                    // statistic type is a MEDICINE row of its EMedicineType in SPECIFIC_TYPE.
                    String typeWhere = type == EHealthStatisticTypes.SLEEP ? "c.HEALTH_TYPE = ?" : "(c.HEALTH_TYPE = ? AND c.SPECIFIC_TYPE = ?)";
                    // Each type contributes one argument for HEALTH_TYPE and, unless it is SLEEP,
                    // a second for SPECIFIC_TYPE. For [SLEEP, T] with T not SLEEP, the clause is "
                    // AND (c.HEALTH_TYPE = ? OR (c.HEALTH_TYPE = ? AND c.SPECIFIC_TYPE = ?))". The
                    // arguments after the first three are the SLEEP id, the MEDICINE id and
                    // T.getSpecificIdMapping().
                    arguments.add(String.valueOf(type == EHealthStatisticTypes.SLEEP ? EHealthType.SLEEP.getId() : EHealthType.MEDICINE.getId()));
                    if (type != EHealthStatisticTypes.SLEEP)
                    {
                        arguments.add(String.valueOf(type.getSpecificIdMapping()));
                    }
                    if (typesWhere.isEmpty() == true)
                    {
                        typesWhere += " AND (" + typeWhere;
                    }
                    else
                    {
                        typesWhere += " OR " + typeWhere;
                    }
                }
                // Closes the parenthesis only when at least one type was written, which keeps the
                // SQL balanced.
                if (typesWhere.isEmpty() == false)
                {
                    typesWhere += ")";
                }
            }

            // The parameters follow the "?" order in the statement: child id, fromTime for
            // END_TIME, toTime for START_TIME, then the type ids.
            Cursor cursor = database.rawQuery(whereClause + typesWhere + " ORDER BY b." + ETaskActivityColumn.START_TIME.name(), arguments.toArray(new String[0]));
            // Unchecked cast to the health task list built by the health handler.
            taskList = (List<Task<HealthTaskActivity>>) resultSetHandler.getData(cursor);
        }
        catch (Exception e) 
        {
        	// Any exception yields an empty list and a log entry with the child id.
        	taskList = Collections.emptyList();
        	Log.e("BCARE", "Error during retrieve health statistic data for childId " + childId + ".", e);
        }
        
        // Closes the database on both paths.
        closeDatabase();
			
		return taskList;
	}


    /**
     * Returns one child's medicine health tasks, as fixed in SELECT_HEALTH_TEMPERATURE_TASKS,
     * whose activities overlap the whole fromTime..toTime period or any of the single days named
     * by dayOffsets. There is no includeRunning flag: END_TIME 0 is always accepted here.
     */
    public List<Task<HealthTaskActivity>> getTemperatureStatistics(int childId,
                                                                   long fromTime,
                                                                   long toTime,
                                                                   List<Integer> dayOffsets)
    {
        List<Task<HealthTaskActivity>> taskList = Collections.emptyList();
        // Reused for every day in the loop below.
        Calendar dayStart, dayEnd;

        try
        {
            SQLiteDatabase database = getReadableDatabase();
            // Uses the handler matched to the temperature query's column order.
            IResultSetHandler resultSetHandler = new ResultSetHandlerHealthTemperatureTasks(database);

            // create range condition for complete period, ranges for each day are created later
            String whereClause = TaskStatisticDao.SELECT_HEALTH_TEMPERATURE_TASKS +
                                 "(((b." + ETaskActivityColumn.END_TIME.name() + " >= " +
                                    fromTime + " OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND " +
                                    "b." + ETaskActivityColumn.START_TIME.name() + " <= " + toTime + ")";

            // create fetch conditions for each day
            for (Integer dayOffset : dayOffsets)
            {
                // Each day starts from the calendar that DateTimeUtils.getCalendarForDatePart
                // returns for fromTime, moved by dayOffset days; a negative offset moves it
                // backwards. Adding on DAY_OF_YEAR lets Calendar carry over month and year ends. A
                // null dayOffsets makes the for-each throw NullPointerException, which the catch
                // turns into an empty list.
                dayStart = DateTimeUtils.getCalendarForDatePart(fromTime);
                dayStart.add(Calendar.DAY_OF_YEAR, dayOffset);

                // The day's end is built from dayStart's time and set to 23:59:59.999. The
                // inclusive START_TIME <= dayEnd test therefore covers activities starting up to
                // the last millisecond of that day.
                dayEnd = DateTimeUtils.getCalendarForDatePart(dayStart.getTimeInMillis());
                dayEnd.set(Calendar.HOUR_OF_DAY, 23);
                dayEnd.set(Calendar.MINUTE, 59);
                dayEnd.set(Calendar.SECOND, 59);
                dayEnd.set(Calendar.MILLISECOND, 999);

                // Same overlap form as the whole-period range, END_TIME 0 included: the day range
                // matches activities ending on or after dayStart, or still running, that start by
                // dayEnd.
                whereClause += " OR ((b." + ETaskActivityColumn.END_TIME.name() + " >= " +
                               dayStart.getTimeInMillis() + " OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND " +
                               "b." + ETaskActivityColumn.START_TIME.name() + " <= " + dayEnd.getTimeInMillis() + ")";
            }
            // Closes the outermost parenthesis opened before the whole-period range, which keeps
            // the grouped ORs apart from the fixed AND conditions of the SELECT. The result reads
            // "AND ((whole period) OR (day 1) OR (day 2) ...)". With an empty dayOffsets list,
            // only the whole-period range stays inside.
            whereClause += ")";

            // Binds only the child id placeholder from SELECT_HEALTH_TEMPERATURE_TASKS; every time
            // bound is a literal.
            Cursor cursor =
                    database.rawQuery(whereClause +
                                      " ORDER BY b." + ETaskActivityColumn.START_TIME.name(),
                                      new String[] { String.valueOf(childId) });

            taskList = (List<Task<HealthTaskActivity>>) resultSetHandler.getData(cursor);
        }
        catch (Exception e)
        {
            // Errors are logged and turned into an empty list.
            taskList = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve temperature statistic data for childId " + childId + ".", e);
        }

        // Closes the database whether or not the query succeeded.
        closeDatabase();

        return taskList;
    }
	
	
	/**
	 * Returns one child's play tasks whose activities overlap the window. It uses the same running
	 * rule as the other methods, with fromTime and toTime bound as parameters.
	 */
	public List<Task<PlayTaskActivity>> getPlayStatistics(int childId, 
                                                          long fromTime,
                                                          long toTime, 
                                                          boolean includeRunning)
	{
		List<Task<PlayTaskActivity>> taskList = Collections.emptyList();
	    
        try
        {
			String whereClause;
            SQLiteDatabase database = getReadableDatabase();
            IResultSetHandler resultSetHandler = new ResultSetHandlerPlayTasks(database);

            // generate basic where clause
            whereClause = TaskStatisticDao.SELECT_PLAY_TASKS + "a." + TableDefinitionTask.ETaskColumn.TYPE + " = " + ETaskType.PLAY.getId() + " AND a." +
                    	  TableDefinitionTask.ETaskColumn.CHILD_ID + " = ? AND ";
            
            // END_TIME 0 rows are included only when running activities are requested and the
            // window starts before the current time.
            if (includeRunning == true                                                               && 
            	fromTime < Calendar.getInstance().getTimeInMillis()                                  )
            {
            	whereClause += "(b." + ETaskActivityColumn.END_TIME.name() + " >= ? OR b." + ETaskActivityColumn.END_TIME.name() + " = 0) AND b." + ETaskActivityColumn.START_TIME.name() + " <= ?";
            }
            else
            {
            	whereClause += "b." + ETaskActivityColumn.END_TIME.name() + " >= ? AND b." + ETaskActivityColumn.START_TIME.name() + " <= ?";
            }
                                    
            // Arguments match the placeholders in order: child id, fromTime for END_TIME, toTime
            // for START_TIME.
            Cursor cursor = database.rawQuery(whereClause + " ORDER BY b." + ETaskActivityColumn.START_TIME.name(), new String[] { String.valueOf(childId), String.valueOf(fromTime), String.valueOf(toTime) });
                            
            taskList = (List<Task<PlayTaskActivity>>) resultSetHandler.getData(cursor);
        }
        catch (Exception e) 
        {
        	// Any exception yields an empty list and a log entry with the child id.
        	taskList = Collections.emptyList();
        	Log.e("BCARE", "Error during retrieve play statistic data for childId " + childId + ".", e);
        }
        
        // Closes the database on both the success and the failure path.
        closeDatabase();
			
		return taskList;
	}
}

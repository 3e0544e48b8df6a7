/*
 * Persists and reads the express-breast-milk detail rows that belong to a task activity, on top of
 * the generic task activity storage in TaskActivityDao. Insert and update data are handed to the
 * base class as DMLData objects for the details table. One lookup reads the type and amount for a
 * single activity id. Another builds a UNION query with one sub-select per activity of a task,
 * finding the latest earlier end time of other same-type activities of the same child, and merges
 * the handler's maps into one result.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerTimeBetweenTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressBreastMilkTaskActivityDao extends TaskActivityDao<ExpressBreastMilkTaskActivity>
{
	private static final String TABLE_NAME = "express_breast_milk_task_activity_details";
	
	/**
	 * One sub-select per activity with five placeholders, bound in order: echoed activity id,
	 * child id, excluded activity id, end-time limit and type id. The GROUP BY gives one row per
	 * used timezone.
	 */
	private static final String SELECT_LAST_ENDED_ACTIVITIES = "Select * FROM " +
																"(SELECT ? AS ID, MAX(a." + ETaskActivityColumn.END_TIME.name() + ") AS " + ETaskActivityColumn.END_TIME.name() + ", a." + ETaskActivityColumn.USED_TIMEZONE.name() + " FROM task_activity a INNER JOIN " +
																"task b ON a." + ETaskActivityColumn.TASK_ID.name() + " = b." + ETaskColumn.ID.name() + " INNER JOIN " +
																"express_breast_milk_task_activity_details c ON a." + ETaskActivityColumn.ID.name() + " = c." + EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " " +
																"WHERE b." + ETaskColumn.CHILD_ID.name() + " = ? AND " +
																"a." + ETaskActivityColumn.ID.name() + " != ? AND " +
																"a." + ETaskActivityColumn.END_TIME.name() + " <= ? AND " +
																"c." + EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name() + " = ? " +
																"GROUP BY a." + ETaskActivityColumn.USED_TIMEZONE.name() + ")";
	
	public ExpressBreastMilkTaskActivityDao(Context context)
	{
		super(context);
	}

	@Override
	protected DMLData getInsertData(ExpressBreastMilkTaskActivity taskActivity, int taskActivityId)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(
			EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name(), 
			taskActivityId);
		
		initialValues.put(
			EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name(), 
			taskActivity.getType().getId());
		
		initialValues.put(
			EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name(), 
			taskActivity.getAmount());
		
		return new DMLData(TABLE_NAME, initialValues);
	}
	
	@Override
	protected DMLData getUpdateData(ExpressBreastMilkTaskActivity taskActivity)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(
			EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name(), 
			taskActivity.getAmount());
			
		DMLData newDmlData = new DMLData(TABLE_NAME, initialValues);
		newDmlData.setWhereClause(EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " = ?");
		newDmlData.setWhereParameter(new String[] { String.valueOf(taskActivity.getId()) });
		
		return newDmlData;
	}
	
	/**
	 * Returns null when no handler result is produced or any exception is caught, since the
	 * exception is only logged.
	 */
	public ExpressBreastMilkTaskActivity getExpressBreastMilkTaskActivity(int taskActivityId)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ExpressBreastMilkTaskActivity result = null;
		IResultSetHandler<ExpressBreastMilkTaskActivity> resultHandler =
			new ResultSetHandlerExpressBreastMilkTaskActivity();
		
		try
		{
			db = this.getReadableDatabase();			
			cursor = db.query(
					TABLE_NAME, 
					new String[] { 
						EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name(),
						EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name()}, 
					EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + "= ?",
					new String[] { String.valueOf(taskActivityId) },
					"", 
					"", 
					"");
			
			result = resultHandler.getData(cursor);
		} 
		catch(Exception e)
		{
			Log.e("BCARE", "Error during save BaseTaskActivity!", e);
		}
		
		// Runs after the catch block, so the database is closed on both the success and the
		// logged-failure path.
		this.closeDatabase();
		
		return result;
	}
	
	/**
	 * Returns an empty map when the task has no activities, because no query is then run.
	 */
	public Map<Integer, Calendar> getLastEndedExpressTaskActivity(int childId, Task<ExpressBreastMilkTaskActivity> task)
	{
		Map<Integer, Calendar> result = new HashMap<Integer, Calendar>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		IResultSetHandler<Map<Integer, Calendar>> resultHandler =
			new ResultSetHandlerTimeBetweenTaskActivity();
		List<String> parameters = new ArrayList<String>();
		String sql = "";
		Calendar now = null;
		
		try
		{
			db = this.getReadableDatabase();
			// Taken once so every unfinished activity in this call is compared against the same
			// instant.
			now = Calendar.getInstance();
			int count = 0;
			
			// The activities are queried in UNION batches; at most 201 activities are looked at.
			for(ExpressBreastMilkTaskActivity taskActivity : task.getTaskActivities())
			{
				long endTime = 0;
				
				// An activity without an end time is treated as ending now, so every earlier-ended
				// activity of that type counts.
				if(taskActivity.getEndTime() != null)
				{
					endTime = taskActivity.getEndTime().getTimeInMillis();
				}
				else
				{
					endTime = now.getTimeInMillis();
				}
				
				// The five values must stay in this order to match the placeholders of
				// SELECT_LAST_ENDED_ACTIVITIES; the id appears twice, once as the output ID and
				// once to exclude the activity itself.
				parameters.add(String.valueOf(taskActivity.getId()));
				parameters.add(String.valueOf(childId));
				parameters.add(String.valueOf(taskActivity.getId()));
				parameters.add(String.valueOf(endTime));
				parameters.add(String.valueOf(taskActivity.getType().getId()));
				
				// Every sub-select after the first in a batch is joined with UNION; after a flush
				// sql is empty again, so the next batch starts without it.
				if(!sql.isEmpty())
				{
					sql += " UNION " + SELECT_LAST_ENDED_ACTIVITIES;
				}
				else
				{
					sql += SELECT_LAST_ENDED_ACTIVITIES;
				}
				
				// With count starting at 0, the first flush covers counts 0 to 100 (101
				// sub-selects) and the second covers 101 to 200 (100 sub-selects). The ORDER BY is
				// appended only once and applies to the whole UNION.
				if(count == 100 || count == 200)
				{
					sql += " ORDER BY ID, END_TIME DESC";
					cursor = db.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
					result.putAll(resultHandler.getData(cursor));
					
					parameters.clear();
					sql = "";
				}
				
				// Placed after the flush so the activity at count 200 is already queried before
				// the loop stops.
				if(count >= 200)
				{
					break;
				}
				
				count++;
			}
			
			// Sends the leftover batch of activities collected since the last flush; when the loop
			// ended through a flush, parameters is empty and nothing is queried.
			if(!parameters.isEmpty())
			{
				sql += " ORDER BY ID, END_TIME DESC";
				cursor = db.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
				result.putAll(resultHandler.getData(cursor));
			}
		} 
		catch(Exception e)
		{
			Log.e("BCARE", "Error during retrieve the latest Task.", e);
		}
		
		this.closeDatabase();
		
		return result;
	}

	@Override
	protected String getTablename()
	{
		return "express_breast_milk_task_activity_details";
	}
}

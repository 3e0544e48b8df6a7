/*
 * Stores and reads hygiene task activities and their hygiene producer, product and specifics
 * lookup lists in SQLite. The inherited TaskActivityDao calls getInsertData and getUpdateData to
 * write the details row linked to a task activity. The query methods join task, task_activity and
 * hygiene_task_activity_details and pass the cursor to result-set handlers that build the model
 * objects. Every public method opens the database through the base class and calls closeDatabase
 * before returning, on success and on failure. Each write method runs in a non-exclusive
 * transaction and marks it successful only when the operation clearly worked.
 */
package de.quamerix.bcare.services.daos.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneProducer.EHygieneProducerColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneProduct.EHygieneProductColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneSpecifics;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneSpecifics.EHygieneSpecificsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.HygieneData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerHygieneData;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerHygieneTaskActivity;
import de.quamerix.bcare.services.daos.tasks.resultsethandler.ResultSetHandlerTimeBetweenTaskActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the hygiene-specific details table and row data to the generic task activity DAO, and
 * adds hygiene-only queries and lookup-list maintenance.
 */
public class HygieneTaskActivityDao extends TaskActivityDao<HygieneTaskActivity> {

	/**
	 * Name of the details table, returned by getTablename for the base class's generic inserts and
	 * updates; the SQL strings below use the same literal.
	 */
	private static final String TABLE_NAME =
		"hygiene_task_activity_details";

	/**
	 * Selects task, task activity and hygiene type for one child, joined through task and details
	 * ids. The child id is the only placeholder. Callers append an optional type filter, ordering
	 * and a limit, so the string ends in the open WHERE clause.
	 */
	private static final String SELECT_LAST_RUNNING_HYGIENE_TASK_ACTIVITY =
		"SELECT a." + ETaskColumn.ID.name() + " AS " + ETaskColumn.ID.getAliasName() + ", a." + ETaskColumn.CHILD_ID.name() + ", a." + ETaskColumn.TYPE.name() + " AS " + ETaskColumn.TYPE.getAliasName() + ", " +
        "b." + ETaskActivityColumn.ID.name() + ", b." + ETaskActivityColumn.START_TIME.name() + ", b." + ETaskActivityColumn.END_TIME.name() + ", b." + ETaskActivityColumn.DURATION.name() + ", " +
        "b." + ETaskActivityColumn.USED_TIMEZONE.name() + ", b." + ETaskActivityColumn.DESCRIPTION.name() + ", " +
        "c." + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() + " " +
		"FROM task a INNER JOIN task_activity b ON a." + ETaskColumn.ID.name() + " = b." + ETaskActivityColumn.TASK_ID.name() + " " +
		"INNER JOIN hygiene_task_activity_details c ON b." + ETaskActivityColumn.ID.name() + " = c." + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " " +
		"WHERE a." + ETaskColumn.CHILD_ID.name() + " = ? ";

	/**
	 * One sub-select per activity with five placeholders in this order: the activity id, returned
	 * as a constant ID, then child id, activity id to exclude, end time in millis, and hygiene
	 * type id. It returns the latest END_TIME among the child's other activities of that type
	 * ending no later than the given time. Because of the GROUP BY there is one row per
	 * USED_TIMEZONE.
	 */
	private static final String SELECT_LAST_ENDED_ACTIVITIES =
		"Select * " +
	    "FROM (" +
		"SELECT " +
		"? AS " + ETaskActivityColumn.ID.name() + ", " +
	    "MAX(a." + ETaskActivityColumn.END_TIME.name() + ") AS " + ETaskActivityColumn.END_TIME.name() + ", " +
        "a." + ETaskActivityColumn.USED_TIMEZONE.name() + " " +
	    "FROM task_activity a " +
	    "INNER JOIN task b ON a." + ETaskActivityColumn.TASK_ID.name() + " = b." + ETaskColumn.ID.name() + " " +
	    "INNER JOIN hygiene_task_activity_details c ON a." + ETaskActivityColumn.ID.name() + " = c." + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " " +
	    "WHERE b." + ETaskColumn.CHILD_ID.name() + " = ? " +
	    "AND a." + ETaskActivityColumn.ID.name() + " != ? " +
	    "AND a." + ETaskActivityColumn.END_TIME.name() + " <= ? " +
		"AND c." + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() + " = ? " +
	    "GROUP BY " +
	    "a." + ETaskActivityColumn.USED_TIMEZONE.name() + ")";

	public HygieneTaskActivityDao(Context context) {
		super(context);
	}

	@Override
	protected String getTablename() {
		return TABLE_NAME;
	}

	/**
	 * Builds the details row for a newly inserted activity; the taskId argument is stored in the
	 * TASK_ACTIVITY_ID column, which links the row to its task_activity row.
	 */
	@Override
	protected DMLData getInsertData(HygieneTaskActivity hygieneActivity, int taskId) {
		final ContentValues values = new ContentValues();
		values.put(EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name(), taskId);
		// The hygiene type is stored by its numeric id, so reading it back depends on EHygieneType
		// mapping ids to constants.
		values.put(EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name(), hygieneActivity.getHygieneType().getId());
        values.put(EHygieneTaskActivityDetailsColumn.SIZE.name(), hygieneActivity.getSize());
		values.put(EHygieneTaskActivityDetailsColumn.PRODUCER.name(), hygieneActivity.getProducer());
		values.put(EHygieneTaskActivityDetailsColumn.PRODUCT.name(), hygieneActivity.getProduct());
        values.put(EHygieneTaskActivityDetailsColumn.HAIR_WASHED.name(), hygieneActivity.isWashHair());
        values.put(EHygieneTaskActivityDetailsColumn.SPECIFICS.name(), hygieneActivity.getSpecific());
        values.put(EHygieneTaskActivityDetailsColumn.COLOR_1.name(), hygieneActivity.getColor1());
        values.put(EHygieneTaskActivityDetailsColumn.AMOUNT_1.name(), hygieneActivity.getAmount1());
        values.put(EHygieneTaskActivityDetailsColumn.COLOR_2.name(), hygieneActivity.getColor2());
        values.put(EHygieneTaskActivityDetailsColumn.AMOUNT_2.name(), hygieneActivity.getAmount2());

		return new DMLData(getTablename(), values);
	}

	/**
	 * Rewrites the editable detail columns for an existing activity. The hygiene type and the link
	 * column are left unchanged, so an activity keeps its type once inserted.
	 */
	@Override
	protected DMLData getUpdateData(HygieneTaskActivity hygieneActivity) {
		final ContentValues values = new ContentValues();
        values.put(EHygieneTaskActivityDetailsColumn.SIZE.name(), hygieneActivity.getSize());
		values.put(EHygieneTaskActivityDetailsColumn.PRODUCER.name(), hygieneActivity.getProducer());
		values.put(EHygieneTaskActivityDetailsColumn.PRODUCT.name(), hygieneActivity.getProduct());
        values.put(EHygieneTaskActivityDetailsColumn.HAIR_WASHED.name(), hygieneActivity.isWashHair());
        values.put(EHygieneTaskActivityDetailsColumn.SPECIFICS.name(), hygieneActivity.getSpecific());
        values.put(EHygieneTaskActivityDetailsColumn.COLOR_1.name(), hygieneActivity.getColor1());
        values.put(EHygieneTaskActivityDetailsColumn.AMOUNT_1.name(), hygieneActivity.getAmount1());
        values.put(EHygieneTaskActivityDetailsColumn.COLOR_2.name(), hygieneActivity.getColor2());
        values.put(EHygieneTaskActivityDetailsColumn.AMOUNT_2.name(), hygieneActivity.getAmount2());

		final DMLData dmlData = new DMLData(getTablename(), values);
		// Rows are matched on the details row's link to the task activity, and the parameter is
		// the activity's own id; an id with no details row updates nothing.
		dmlData.setWhereClause(EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID + " = ?");
		dmlData.setWhereParameter(new String[] {String.valueOf(hygieneActivity.getId())});

		return dmlData;
	}

	/**
	 * Reads only the HYGIENE_TYPE column of the details row for the given task activity id and
	 * lets the handler build the activity from it. Any failure is logged and yields null.
	 */
	public HygieneTaskActivity getHygieneTaskActivityDetails(int taskActivityId) {
		final SQLiteDatabase db = getReadableDatabase();
		HygieneTaskActivity hygieneTaskActivity;
		try {
			final Cursor cursor =
				db.query(TABLE_NAME,
						 new String[] {EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name()},
						 EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + "= ?",
						 new String[] { String.valueOf(taskActivityId) },
						 "","","");
			hygieneTaskActivity = new ResultSetHandlerHygieneTaskActivity().getData(cursor);
		}
		catch (Exception exception) {
			Log.e("BCARE","Error during select hygiene task activity details!", exception);
			hygieneTaskActivity = null;
		}
		// Runs after both the success and the failure path, so the database is closed whatever the
		// query did.
		closeDatabase();
		return hygieneTaskActivity;
	}

	/**
	 * Returns the child's hygiene activity with the greatest END_TIME, limited to one hygiene type
	 * when type is non-null, or null on failure or when the handler finds no row.
	 */
	public HygieneTaskActivity getLastRunningHygieneTaskActivity(int childId, EHygieneType type) {
		HygieneTaskActivity hygieneTaskActivity;
		try {
			String whereClause = "";
			// With a null type the filter is left out and activities of every hygiene type compete
			// for the single result row.
			if (type != null) {
				// The type id is concatenated into the SQL text, not bound, because the base
				// string's only bound parameter is the child id.
				whereClause = " AND " + "c." + TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE + " = " + type.getId();
			}
			final SQLiteDatabase db = getReadableDatabase();
			// END_TIME is unqualified here but only one selected column has that name, so the
			// ORDER BY is not ambiguous.
			final Cursor cursor = db.rawQuery(SELECT_LAST_RUNNING_HYGIENE_TASK_ACTIVITY + whereClause + " ORDER BY " + ETaskActivityColumn.END_TIME.name() + " DESC LIMIT 1",
											  new String[] { String.valueOf(childId)});
			hygieneTaskActivity = new ResultSetHandlerHygieneTaskActivity().getData(cursor);
		}
		catch (Exception exception) {
			Log.e("BCARE","Error during retrieve the last running HygieneTaskActivity.", exception);
			hygieneTaskActivity = null;
		}
		closeDatabase();
		return hygieneTaskActivity;
	}

	/**
	 * For every activity of the task, finds the previous ending time of an activity of the same
	 * hygiene type for the same child, with one row per time zone. It unions one sub-select per
	 * activity and merges each batch's map into the result. Returns an empty map when the task has
	 * no activities or the first query fails.
	 */
	public Map<Integer, Calendar> getLastEndedHygieneTaskActivity(int childId, Task<HygieneTaskActivity> task) {
		Map<Integer, Calendar> timestamps = new HashMap<>();
		try {
			// Position of the current activity in the loop; it decides when a batch is flushed and
			// when the loop stops.
			int index = 0;
			final SQLiteDatabase db = getReadableDatabase();
			final ResultSetHandlerTimeBetweenTaskActivity resultSetHandler = new ResultSetHandlerTimeBetweenTaskActivity();
			final List<String> parameters = new ArrayList<>();
			// Taken once so that all open activities in this call share the same "now".
			final Calendar now = Calendar.getInstance();
			String query = "";
			if (!task.getTaskActivities().isEmpty()) {
				for (HygieneTaskActivity activity : task.getTaskActivities()) {
					// An activity that has not ended yet uses the current time as its upper bound,
					// so the search covers everything that ended before now.
					Calendar endTime = activity.getEndTime() != null ? activity.getEndTime() : now;
					// These five values must stay in the order of the placeholders in
					// SELECT_LAST_ENDED_ACTIVITIES; the activity id appears twice, once as the
					// returned ID and once to exclude the activity itself.
					parameters.add(String.valueOf(activity.getId()));
					parameters.add(String.valueOf(childId));
					parameters.add(String.valueOf(activity.getId()));
					parameters.add(String.valueOf(endTime.getTimeInMillis()));
					parameters.add(String.valueOf(activity.getHygieneType().getId()));
					// The first sub-select starts the query and later ones are joined with UNION.
					// After a batch is flushed the query is empty again, so the next batch starts
					// without a leading UNION.
					if (query.isEmpty()) {
						query = SELECT_LAST_ENDED_ACTIVITIES;
					}
					else {
						query += " UNION " + SELECT_LAST_ENDED_ACTIVITIES;
					}

					// The collected query is run in batches at index 100 and 200;
					// activities beyond index 200 are skipped.
					if (index == 100 || index == 200) {
						// The ORDER BY applies to the whole union. Example: the first batch covers
						// indexes 0 to 100, that is 101 sub-selects and 505 bound values.
						final Cursor resultSet = db.rawQuery(query + " ORDER BY ID, END_TIME DESC", parameters.toArray(new String[parameters.size()]));
						// putAll overwrites equal keys, so when two batches return the same key
						// the later batch's value wins.
						timestamps.putAll(resultSetHandler.getData(resultSet));
						// Clearing the parameters after a flush is what keeps the final query from
						// running this batch a second time.
						parameters.clear();
						query = "";
					}
					// The check comes after the flush at 200, so the activity at index 200 is
					// still queried before the loop stops.
					if (index >= 200) {
						break;
					}
					index++;
				}

				// Runs the rest when the loop ended before reaching the next flush. Example: 150
				// activities give one flush at index 100 and then 49 sub-selects here.
				if (!parameters.isEmpty()) {
					final Cursor resultSet = db.rawQuery(query + " ORDER BY ID, END_TIME DESC", parameters.toArray(new String[parameters.size()]));
					timestamps.putAll(resultSetHandler.getData(resultSet));
				}
			}
		}
		catch (Exception exception) {
			// Timestamps merged before the failure are kept and returned, so a later batch error
			// gives a partial map and not an empty one.
			Log.e("BCARE","Error during retrieve the latest Task.", exception);
		}
		closeDatabase();
		return timestamps;
	}

	/**
	 * Returns all hygiene producers as map by hygiene type, ordered by type and name.
	 */
	public Map<EHygieneType, List<HygieneData>> getHygieneProducers() {
		// Reads every producer row ordered by type and then name; the handler groups the rows into
		// lists per hygiene type.
		Map<EHygieneType, List<HygieneData>> producers;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final IResultSetHandler<Map<EHygieneType, List<HygieneData>>> resultSetHandler =
                    new ResultSetHandlerHygieneData();

            final Cursor cursor = db.query("hygiene_producer",
					null,null,null,null,null,
					EHygieneProducerColumn.TYPE.name() + ", " + EHygieneProducerColumn.NAME.name());
			producers = resultSetHandler.getData(cursor);
        }
        catch (Exception e) {
			// A failed read returns an empty map and not null, so callers can iterate the result
			// without a null check.
			producers = new HashMap<>();
            Log.e("BCARE","Error during retrieve all hygiene producers.", e);
        }
        closeDatabase();
        return producers;
	}

	/**
	 * Inserts the given hygiene producer.
	 */
	public int insertHygieneProducer(HygieneData hygieneProducer) {
		// Stays -1 when the producer already has an id, when the insert fails, or when no id is
		// read back; -1 also means no commit.
		int hygieneProducerId = -1;

		final SQLiteDatabase db = getWriteableDatabase();
		db.beginTransactionNonExclusive();
		try {
			// Only producers without a positive id are inserted, so passing an existing producer
			// writes nothing and returns -1.
			if (hygieneProducer.getId() <= 0) {
				final ContentValues v = new ContentValues();
				v.put(EHygieneProducerColumn.NAME.name(), hygieneProducer.getName());
				v.put(EHygieneProducerColumn.TYPE.name(), hygieneProducer.getHygieneType().getId());

				final Long rowId = db.insert("hygiene_producer",
										 null,
										 v);
				// The new row is read back by its SQLite rowid to get the value of the ID column,
				// which is what the method returns.
				hygieneProducerId =
						new ResultsetHandlerRowId().getData(
								db.query(
										"hygiene_producer",
										new String[] {EHygieneProducerColumn.ID.name()},
										"rowid= ?",
										new String[] {rowId.toString()},
										"", "", "")).intValue();
			}
		} catch (Exception e) {
			Log.e("BCARE","Error during insert new hygiene producer.", e);
		}

		// The transaction is committed only when a positive id was read back; otherwise
		// endTransaction rolls back the insert.
		if (hygieneProducerId > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		closeDatabase();
		return hygieneProducerId;
	}

	/**
	 * Deletes the given hygiene producer from table and persists this deletion.
	 */
	public boolean deleteHygieneProducer(HygieneData hygieneProducer) {
		// Becomes true only when the delete removed at least one row, and that same flag decides
		// whether the transaction commits.
		boolean isOk = false;
		final SQLiteDatabase db = getWriteableDatabase();
		db.beginTransactionNonExclusive();
		try {
			final int rowsAffected = db.delete("hygiene_producer",
									   EHygieneProducerColumn.ID.name() + " = ? ",
									   new String[]{String.valueOf(hygieneProducer.getId())});
			// An id that matches no row deletes nothing and returns false; this is not treated as
			// an error.
			if (rowsAffected > 0) {
				isOk = true;
			}
		}
		catch (Exception e) {
			Log.e("BCARE","Error during delete from table hygiene_producer.", e);
		}
		if (isOk) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		closeDatabase();
		return isOk;
	}

	/**
	 * Returns all hygiene products as map by hygiene type, ordered by type and name.
	 */
	public Map<EHygieneType, List<HygieneData>> getHygieneProducts() {
		// Works like the producer lookup but on the product table, ordered by type and name and
		// grouped by type, with an empty map on failure.
		Map<EHygieneType, List<HygieneData>> products;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final IResultSetHandler<Map<EHygieneType, List<HygieneData>>> resultSetHandler =
                    new ResultSetHandlerHygieneData();

            final Cursor cursor = db.query("hygiene_product",
                    null,null,null,null,null,
					EHygieneProductColumn.TYPE.name() + ", " + EHygieneProductColumn.NAME.name());
			products = resultSetHandler.getData(cursor);
        }
        catch (Exception e) {
			products = new HashMap<>();
            Log.e("BCARE","Error during retrieve all hygiene products.", e);
        }
        closeDatabase();
        return products;
	}

	/**
	 * Inserts the given hygiene product.
	 */
	public int insertHygieneProduct(HygieneData hygieneProduct) {
		// Same rules as the producer insert: nothing is written for a positive id, the generated
		// id is read back through the rowid, and the transaction commits only when that id is
		// positive.
		int hygieneProductId = -1;

		final SQLiteDatabase db = getWriteableDatabase();
		db.beginTransactionNonExclusive();
		try {
			if (hygieneProduct.getId() <= 0) {
				final ContentValues v = new ContentValues();
				v.put(EHygieneProductColumn.NAME.name(), hygieneProduct.getName());
				v.put(EHygieneProductColumn.TYPE.name(), hygieneProduct.getHygieneType().getId());

				final Long rowId = db.insert("hygiene_product",
										 null,
										 v);
				hygieneProductId =
						new ResultsetHandlerRowId().getData(
								db.query(
										"hygiene_product",
										new String[] {EHygieneProductColumn.ID.name()},
										"rowid= ?",
										new String[] {rowId.toString()},
										"", "", "")).intValue();
			}
		} catch (Exception e) {
			Log.e("BCARE","Error during insert new hygiene product.", e);
		}

		if (hygieneProductId > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		closeDatabase();
		return hygieneProductId;
	}

	/**
	 * Deletes the given hygiene product from table and persists this deletion.
	 */
	public boolean deleteHygieneProduct(HygieneData hygieneProduct) {
		// Commits only when at least one product row was removed; an error or no matching id
		// returns false and rolls back.
		boolean isOk = false;
		final SQLiteDatabase db = getWriteableDatabase();
		db.beginTransactionNonExclusive();
		try {
			final int rowsAffected = db.delete("hygiene_product",
					EHygieneProductColumn.ID.name() + " = ? ",
					new String[]{String.valueOf(hygieneProduct.getId())});
			if (rowsAffected > 0) {
				isOk = true;
			}
		}
		catch (Exception e) {
			Log.e("BCARE","Error during delete from table hygiene_product.", e);
		}
		if (isOk) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		closeDatabase();
		return isOk;
	}

    /**
     * Returns all hygiene specifics as map by hygiene type, ordered by type and name.
     */
	public Map<EHygieneType, List<HygieneData>> getHygieneSpecifics() {
        // Loads the specifics lookup list from the table named in its definition class, grouped by
        // hygiene type in type and name order.
        Map<EHygieneType, List<HygieneData>> hygieneSpecifics;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final IResultSetHandler<Map<EHygieneType, List<HygieneData>>> resultSetHandler =
                    new ResultSetHandlerHygieneData();

            final Cursor cursor = db.query(TableDefinitionHygieneSpecifics.TABLE_NAME,
                    null, null, null, null, null,
                    EHygieneSpecificsColumn.TYPE.name() + ", " + EHygieneSpecificsColumn.NAME.name());
            hygieneSpecifics = resultSetHandler.getData(cursor);
        }
        catch (Exception e) {
            hygieneSpecifics = new HashMap<>();
            Log.e("BCARE","Error during retrieve all hygiene specifics.", e);
        }
        closeDatabase();
        return hygieneSpecifics;
    }

    /**
     * Inserts the given hygiene specific.
     */
	public int insertHygieneSpecific(HygieneData hygieneSpecific) {
        // Mirrors the producer and product inserts for specifics: -1 for an existing id or a
        // failed insert, and a commit only after a positive id is read back.
        int hygieneSpecificId = -1;

        final SQLiteDatabase db = getWriteableDatabase();
        db.beginTransactionNonExclusive();
        try {
            if (hygieneSpecific.getId() <= 0) {
                final ContentValues v = new ContentValues();
                v.put(EHygieneSpecificsColumn.NAME.name(), hygieneSpecific.getName());
                v.put(EHygieneSpecificsColumn.TYPE.name(), hygieneSpecific.getHygieneType().getId());

                final Long rowId = db.insert(TableDefinitionHygieneSpecifics.TABLE_NAME,
                        null,
                        v);
                hygieneSpecificId =
                        new ResultsetHandlerRowId()
                                .getData(
                                        db.query(
                                                TableDefinitionHygieneSpecifics.TABLE_NAME,
                                                new String[] {EHygieneSpecificsColumn.ID.name()},
                                                "rowid= ?",
                                                new String[] {rowId.toString()},
                                                "", "", "")).intValue();
            }
        } catch (Exception e) {
            Log.e("BCARE","Error during insert new hygiene specific.", e);
        }

        if (hygieneSpecificId > 0) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        closeDatabase();
        return hygieneSpecificId;
    }

    /**
     * Deletes the given hygiene specific from table and persists this deletion.
     */
	public boolean deleteHygieneSpecific(HygieneData hygieneSpecific) {
        // Follows the same commit-only-on-removal rule as the other deletes, and logs the
        // specifics table name if the delete throws.
        boolean isOk = false;
        final SQLiteDatabase db = getWriteableDatabase();
        db.beginTransactionNonExclusive();
        try {
            final int rowsAffected = db.delete(TableDefinitionHygieneSpecifics.TABLE_NAME,
                                               EHygieneSpecificsColumn.ID.name() + " = ? ",
                                               new String[]{String.valueOf(hygieneSpecific.getId())});
            if (rowsAffected > 0) {
                isOk = true;
            }

        }
        catch (Exception e) {
            Log.e("BCARE","Error during delete from table " + TableDefinitionHygieneSpecifics.TABLE_NAME + ".", e);
        }
        if (isOk) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        closeDatabase();
        return isOk;
    }
}

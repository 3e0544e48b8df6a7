/*
 * Inserts, deletes and lists food types and food producers in the SQLite tables "food_type" and
 * "food_producer". Each of the four write methods follows the same steps: open a writable
 * database, begin a non-exclusive transaction, run the statement inside a try block, commit only
 * when the result shows success, end the transaction and close the database. The two read methods
 * query a whole table sorted by name and hand the cursor to a result-set handler that builds a map
 * keyed by EEatType. Errors are logged and swallowed, so callers learn of failure only from the
 * return value.
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodProducer.EFoodProducerColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodType.EFoodTypeColumn;
import de.quamerix.bcare.model.FoodProducer;
import de.quamerix.bcare.model.FoodType;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerFoodProducers;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerFoodType;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FoodDao extends AbstractDao {

    public FoodDao(Context context) {
        super(context);
    }

    /**
     * Inserts the food type only when its ID is zero or negative, meaning not yet stored. It
     * returns the generated ID, or -1 when the object already has an ID or the insert throws.
     */
    public int insertFoodType(FoodType foodType) {

        SQLiteDatabase db = getWriteableDatabase();
        db.beginTransactionNonExclusive();

        // -1 is both the failure result and the signal, checked below, that the transaction must
        // not be committed.
        int foodTypeId = -1;

        try {
            // A positive ID skips the insert entirely; the ID stays -1, so the empty transaction
            // is ended without commit and the caller gets -1, not the existing ID.
            if (foodType.getId() <= 0) {
                ContentValues insertValues = new ContentValues();
                insertValues.put(EFoodTypeColumn.NAME.name(), foodType.getName());
                // The TYPE column stores the numeric ID of the feed type, not its name.
                insertValues.put(EFoodTypeColumn.TYPE.name(), foodType.getFeedType().getId());
                Long rowId = db.insert("food_type", null, insertValues);

                // Resolve the generated ID via the SQLite rowid
                Cursor cursor = db.query("food_type",
                        new String[]{EFoodTypeColumn.ID.name()},
                        "rowid= ?",
                        new String[]{rowId.toString()},
                        "",
                        "",
                        "");
                // The handler turns the single-row cursor selected by rowid into the value of the
                // ID column.
                ResultsetHandlerRowId handler = new ResultsetHandlerRowId();
                foodTypeId = handler.getData(cursor);
            }
        }
        catch (Exception e) {
            // The exception is not rethrown; the caller only sees -1, and the insert is rolled
            // back below.
            Log.e("BCARE", "Error during insert new food type.", e);
        }

        // Commit happens only for a positive ID. If the ID lookup fails after a successful insert,
        // the new row is rolled back, so the table and the returned value stay consistent.
        if (foodTypeId > 0) {
            db.setTransactionSuccessful();
        }
        // This line is outside the try block, so it runs after a caught exception too, and every
        // beginTransactionNonExclusive is matched by one endTransaction.
        db.endTransaction();

        // closeDatabase runs after the transaction is ended, so the commit or rollback is complete
        // before closing.
        closeDatabase();

        return foodTypeId;
    }

    /**
     * Same flow as insertFoodType, against "food_producer": it inserts only when the ID is zero or
     * negative and returns the new ID or -1.
     */
    public int insertFoodProducer(FoodProducer foodProducer) {

        SQLiteDatabase db = getWriteableDatabase();
        db.beginTransactionNonExclusive();

        int foodProducerId = -1;

        try {
            if (foodProducer.getId() <= 0) {
                ContentValues insertValues = new ContentValues();
                insertValues.put(EFoodProducerColumn.NAME.name(), foodProducer.getName());
                insertValues.put(EFoodProducerColumn.TYPE.name(), foodProducer.getFeedType().getId());
                Long rowId = db.insert("food_producer", null, insertValues);

                // Resolve the generated ID via the SQLite rowid
                Cursor cursor = db.query("food_producer",
                        new String[]{EFoodProducerColumn.ID.name()},
                        "rowid= ?",
                        new String[]{rowId.toString()},
                        "",
                        "",
                        "");
                ResultsetHandlerRowId handler = new ResultsetHandlerRowId();
                foodProducerId = handler.getData(cursor);
            }
        }
        catch (Exception e) {
            Log.e("BCARE", "Error during insert new food producer.", e);
        }

        // The same commit rule as for food types: a positive ID commits, anything else rolls back.
        if (foodProducerId > 0) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();

        closeDatabase();

        return foodProducerId;
    }

    /**
     * A bare ID cannot say which of the two tables to delete from, so the generic delete always
     * throws and the message points to the typed methods.
     */
    @Override
    public boolean delete(int id) {
        throw new UnsupportedOperationException("Use \"deleteFoodProducer\" or \"deleteFoodType\"!");
    }

    /**
     * Deletes the producer row whose ID matches. It returns true only when at least one row was
     * removed. An ID that was never stored removes zero rows, which rolls back and returns false.
     */
    public boolean deleteFoodProducer(FoodProducer foodProducer) {

        SQLiteDatabase db = getWriteableDatabase();
        db.beginTransactionNonExclusive();

        boolean success = false;

        try {
            // The ID is passed as a bound string parameter for the single "?" in the where clause.
            int affectedRows = db.delete("food_producer", "ID = ? ",
                    new String[] { String.valueOf(foodProducer.getId()) });
            success = affectedRows > 0;
        }
        catch (Exception e) {
            Log.e("BCARE", "Error during delete from table food_producer.", e);
        }

        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();

        closeDatabase();

        return success;
    }

    /**
     * Same flow as deleteFoodProducer, against "food_type": it returns true and commits only when
     * a row was removed.
     */
    public boolean deleteFoodType(FoodType foodType) {
        SQLiteDatabase db = getWriteableDatabase();
        db.beginTransactionNonExclusive();

        boolean success = false;

        try {
            int affectedRows = db.delete("food_type", "ID = ? ",
                    new String[] { String.valueOf(foodType.getId()) });
            success = affectedRows > 0;
        }
        catch (Exception e) {
            Log.e("BCARE", "Error during delete from table food_type.", e);
        }

        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();

        closeDatabase();

        return success;
    }

    /**
     * Returns food types grouped by eat type. When the query or the handler throws, it returns
     * Collections.emptyMap(), which is immutable, so callers must not add to the result.
     */
    public Map<EEatType, List<FoodType>> getFoodTypes() {
        Map<EEatType, List<FoodType>> map = Collections.emptyMap();

        try {
            SQLiteDatabase db = getReadableDatabase();
            // Passing null for columns and filters selects every column of every row. The only
            // argument set is ORDER BY NAME, so the handler receives rows sorted by name.
            Cursor cursor = db.query("food_type", null, null, null,
                    null, null, EFoodTypeColumn.NAME.name());
            ResultSetHandlerFoodType handler = new ResultSetHandlerFoodType();
            map = handler.getData(cursor);
        } catch (Exception e) {
            Log.e("BCARE", "Error during retrieve all food types.", e);
        }
        // This line is outside the try block, so the database is closed after a failed read as
        // well.
        closeDatabase();
        return map;
    }

    /**
     * Same flow as getFoodTypes, against "food_producer": rows are sorted by NAME, grouped by eat
     * type, and an empty immutable map is returned on error.
     */
    public Map<EEatType, List<FoodProducer>> getFoodProducer() {
        Map<EEatType, List<FoodProducer>> map = Collections.emptyMap();

        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("food_producer", null, null, null,
                    null, null, EFoodProducerColumn.NAME.name());
            ResultSetHandlerFoodProducers handler = new ResultSetHandlerFoodProducers();
            map = handler.getData(cursor);
        } catch (Exception e) {
            Log.e("BCARE", "Error during retrieve all food producers.", e);
        }
        closeDatabase();
        return map;
    }

    /**
     * This DAO names its two tables directly in every statement, so the table-name hook returns an
     * empty string.
     */
    @Override
    protected String getTablename() {
        return "";
    }
}

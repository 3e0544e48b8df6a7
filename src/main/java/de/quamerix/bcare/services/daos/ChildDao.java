/*
 * Reads and writes rows of the child table. Each write opens its own non-exclusive transaction and
 * commits only when the write had an effect, while reads use a readable database. Every method
 * closes the database before returning and logs errors rather than throwing, so failures show up
 * as -1, false, null or an empty list. The birthday Calendar is split into year, month and day
 * columns on both insert and update.
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.data.db.definition.TableDefinitionChilds.EChildColumn;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerChilds;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerRowId;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ChildDao extends AbstractDao {

    public ChildDao(Context context) {
        super(context);
    }

    /**
     * Returns the ID column of the new row, or -1 if anything failed, in which case the
     * transaction is rolled back.
     */
    public int saveChild(Child child) {

        int id = -1;
        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();

        try {
            // A null birthday throws on its first use below; the exception is caught and leaves id
            // at -1.
            Calendar birthday = child.getBirthday();
            ContentValues values = new ContentValues();
            values.put(EChildColumn.NAME.name(), child.getName());
            values.put(EChildColumn.FIRST_NAME.name(), child.getFirstname());
            // gender: 1 = male, 2 = female
            values.put(EChildColumn.GENDER.name(), (child.isMale() ? 1 : 2));
            // Calendar.MONTH counts from zero, so a birthday on 14 March is stored as month 2, not
            // 3.
            values.put(EChildColumn.BIRTHDAY_YEAR.name(), birthday.get(Calendar.YEAR));
            values.put(EChildColumn.BIRTHDAY_MONTH.name(), birthday.get(Calendar.MONTH));
            values.put(EChildColumn.BIRTHDAY_DAY.name(), birthday.get(Calendar.DAY_OF_MONTH));
            values.put(EChildColumn.PROFIL_IMAGE.name(), child.getProfilImageName());

            // insert returns the rowid, so the ID column is then read from the row with that
            // rowid.
            Long result = database.insert(getTablename(), null, values);
            Cursor cursor = database.query(getTablename(),
                                           new String[]{EChildColumn.ID.name()},
                                           "rowid= ?",
                                           new String[]{result.toString()},
                                           "",
                                           "",
                                           "");
            id = new ResultsetHandlerRowId().getData(cursor).intValue();
        } catch (Exception e) {
            Log.e("BCARE", "Error during saving child data.", e);
        }
        // The commit depends only on a non-negative ID having been read back.
        if (id > -1) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        closeDatabase();

        return id;
    }

    /**
     * Overwrites every stored field of the child whose ID matches. It returns true and commits
     * only when at least one row changed, and returns false when the ID matches nothing or an
     * error occurred.
     */
    public boolean updateChild(Child child) {

        SQLiteDatabase database = getWriteableDatabase();
        database.beginTransactionNonExclusive();
        boolean modified = false;

        try {
            Calendar birthday = child.getBirthday();
            ContentValues values = new ContentValues();
            values.put(EChildColumn.NAME.name(), child.getName());
            values.put(EChildColumn.FIRST_NAME.name(), child.getFirstname());
            // gender: 1 = male, 2 = female
            values.put(EChildColumn.GENDER.name(), (child.isMale() ? 1 : 2));
            values.put(EChildColumn.BIRTHDAY_YEAR.name(), birthday.get(Calendar.YEAR));
            values.put(EChildColumn.BIRTHDAY_MONTH.name(), birthday.get(Calendar.MONTH));
            values.put(EChildColumn.BIRTHDAY_DAY.name(), birthday.get(Calendar.DAY_OF_MONTH));
            values.put(EChildColumn.PROFIL_IMAGE.name(), child.getProfilImageName());

            if (database.update(getTablename(), values, EChildColumn.ID + " = ?", new String[]{String.valueOf(child.getId())}) != 0) {
                modified = true;
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during update child data.", e);
        }
        if (modified) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        closeDatabase();

        return modified;
    }

    /**
     * True when at least one child has exactly this first name; an error also yields false.
     */
    public boolean isFirstnameInUse(String firstname) {

        boolean result = false;

        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query("child",
                                                null,
                                                EChildColumn.FIRST_NAME + " = ?",
                                                new String[]{firstname},
                                                null,
                                                null,
                                                null);
            // moveToFirst is true only if the cursor has a row, so no column needs to be read.
            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            Log.e("BCARE", "Error during \"isFirstnameInUse\".", e);
        }
        closeDatabase();

        return result;
    }

    /**
     * Returns all children sorted by the NAME column. On error it returns an empty list that
     * cannot be modified.
     */
    public List<Child> getChilds() {

        List<Child> childs;

        try {
            SQLiteDatabase database = getReadableDatabase();
            String sortOrder = EChildColumn.NAME.name();
            Cursor cursor = database.query("child",
                                                null,
                                                null, // where
                                                null, // where parameter
                                                null,
                                                null,
                                                sortOrder);
            childs = (List) new ResultSetHandlerChilds().getData(cursor);
        } catch (Exception e) {
            childs = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve all childs.", e);
        }
        closeDatabase();

        return childs;
    }

    /**
     * Returns null when no row or more than one row matches, or when an error occurred.
     */
    public Child getChild(int id) {

        Child child = null;

        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query("child",
                                                null,
                                                EChildColumn.ID + " = ?",
                                                new String[]{String.valueOf(id)},
                                                null,
                                                null,
                                                null);
            List<Child> list = (List) new ResultSetHandlerChilds().getData(cursor);
            if (list.size() == 1) {
                child = list.get(0);
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error read child with id " + id + ".", e);
        }
        closeDatabase();

        return child;
    }

    /**
     * saveChild and updateChild use this name, while the query methods spell "child" out
     * literally.
     */
    @Override
    protected String getTablename() {
        return "child";
    }
}

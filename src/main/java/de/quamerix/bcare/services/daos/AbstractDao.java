package de.quamerix.bcare.services.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.data.db.DatabaseHelper;

/**
 * Superclass for all data access objects.
 */
public abstract class AbstractDao
{
    /** Stored context. */
    private final Context            context;

    /** Database helper instance for accessing the database. */
    private final DatabaseHelper     dbHelper;

    /**
     * Constructor.
     *
     * @param context context
     */
    public AbstractDao(Context context)
    {
        this.context = context;
        // Every DAO gets its helper through getInstance with the passed context. Opening and
        // closing go through this helper.
        dbHelper     = DatabaseHelper.getInstance(context);
    }

    /**
     * Get database for writing access.
     *
     * @return database for writing access
     */
    protected synchronized SQLiteDatabase getWriteableDatabase()
    {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Get database for reading access.
     *
     * @return database for reading access
     */
    protected SQLiteDatabase getReadableDatabase()
    {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Closes the database after transaction has been finished.
     */
    protected void closeDatabase()
    {
         dbHelper.closeDatabase();
    }

    /**
     * Deletes all entries from the table with the passed id.
     *
     * @param id id of the column
     * @return true if the delete was successfully; otherwise false
     */
    public boolean delete(int id)
    {
        boolean          success = false;
        SQLiteDatabase   db      = getWriteableDatabase();

        // Non-exclusive mode lets other connections keep reading while this delete runs.
        db.beginTransactionNonExclusive();

        try
        {
            // The id is bound as a string argument to the placeholder and is not concatenated into
            // the SQL.
            int rowsDeleted = db.delete(getTablename(), "ID = ? ", new String[]{String.valueOf(id) });
            success         = rowsDeleted > 0;
        }
        catch (Exception ex)
        {
            Log.e("BCARE", "Error during delete from table " + getTablename() + ".", ex);
        }

        // The delete is committed only when at least one row matched. Zero matches or an exception
        // both roll back at endTransaction.
        if (success)
        {
            db.setTransactionSuccessful();
        }

        db.endTransaction();
        // The database is closed after every delete, so the next call opens it again.
        closeDatabase();

        return success;
    }

    /**
     * Get name of table.
     *
     * @return name of table
     */
    protected abstract String getTablename();

    /**
     * Get context.
     *
     * @return context
     */
    protected Context getContext()
    {
        return context;
    }
}

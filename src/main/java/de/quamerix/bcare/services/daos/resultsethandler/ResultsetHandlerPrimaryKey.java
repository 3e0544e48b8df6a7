/*
 * Reads one integer from the column named in the constructor, in the first row of a cursor.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

public class ResultsetHandlerPrimaryKey implements IResultSetHandler {

    private String primaryKey;


    public ResultsetHandlerPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public Integer getData(Cursor cursor) {

        Integer result = -1;

        // Only the first row is read. An empty cursor leaves the result at -1.
        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex(primaryKey));
        }

        return result;
    }
}

/*
 * Reads the integer value of the column named in the constructor from the first row of a cursor.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

public class ResultsetHandlerSingleIntegerColumn implements IResultSetHandler<Integer> {

    private String columnName;

    public ResultsetHandlerSingleIntegerColumn(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public Integer getData(Cursor cursor) {

        Integer result = -1;

        // When there is no first row the method returns -1, and any later rows are never read.
        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex(columnName));
        }

        return result;
    }
}

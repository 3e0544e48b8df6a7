/*
 * Returns the integer in the "ID" column of the first cursor row, or -1 when the cursor is empty.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

public class ResultsetHandlerRowId implements IResultSetHandler<Integer> {

    @Override
    public Integer getData(Cursor cursor) {

        Integer result = -1;

        // Any rows after the first are ignored.
        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex("ID"));
        }

        return result;
    }
}

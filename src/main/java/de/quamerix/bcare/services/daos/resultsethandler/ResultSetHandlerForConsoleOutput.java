/*
 * Dumps every row of a cursor to the warning log as pipe-separated text, for debugging. It
 * collects a header line and one line per row first, then logs them between start and end markers.
 * It always returns null.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ResultSetHandlerForConsoleOutput implements IResultSetHandler<Void> {

    @Override
    public Void getData(Cursor cursor) {

        StringBuilder header = new StringBuilder();
        List<String> content = new ArrayList<String>();

        while (cursor.moveToNext()) {

            StringBuilder sb = new StringBuilder();

            // The header is built only once, from the first row. For an empty cursor it stays
            // blank, and the markers are logged around an empty header line.
            if (header.length() == 0) {

                for (String column : cursor.getColumnNames()) {
                    header.append(column + " | ");
                }
            }

            for (String column : cursor.getColumnNames()) {
                // Each value is read as a string, so a null column shows up as the text "null".
                sb.append(cursor.getString(cursor.getColumnIndex(column)) + " | ");
            }

            content.add(sb.toString());
        }

        Log.w("BCARE", "Start output");
        Log.w("BCARE", header.toString());

        for (String line : content) {
            Log.w("BCARE", line);
        }

        Log.w("BCARE", "end output");

        return null;
    }
}

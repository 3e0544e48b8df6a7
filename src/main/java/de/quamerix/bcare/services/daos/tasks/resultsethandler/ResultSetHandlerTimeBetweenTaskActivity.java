/*
 * Builds a map from each row's ID value to a Calendar holding its END_TIME in the row's stored
 * time zone, or the default zone when none is stored. Rows with an end time of zero or less are
 * skipped, and which time is kept for an id depends on the order of the rows.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of {@link IResultSetHandler} that maps each id to the end time of its latest task activity.
 */
public class ResultSetHandlerTimeBetweenTaskActivity implements IResultSetHandler<Map<Integer, Calendar>> {


    // +++ Constructor +++

    public ResultSetHandlerTimeBetweenTaskActivity() {
        super();
    }


    // +++ Public methods +++

    @Override
    public Map<Integer, Calendar> getData(Cursor cursor) {

        Map<Integer, Calendar> result = new HashMap<Integer, Calendar>();
        // Id of the last row stored, -1 until the first store, so the first row with a positive
        // end time is always put.
        int lastChildId = -1;

        while (cursor.moveToNext()) {
            int childId = cursor.getInt(cursor.getColumnIndex(ETaskActivityColumn.ID.name()));
            String timeZoneId = cursor.getString(cursor.getColumnIndex(ETaskActivityColumn.USED_TIMEZONE.name()));
            TimeZone timeZone = StringUtils.isNotEmpty(timeZoneId) ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault();

            Long timestamp = cursor.getLong(cursor.getColumnIndex(ETaskActivityColumn.END_TIME.name()));
            // getLong returns a primitive, so the boxed value is never null; only the > 0 test
            // filters anything.
            if (timestamp != null && timestamp > 0) {
                Calendar calendar = DateTimeUtils.getCalendar(timestamp);
                calendar.setTimeZone(timeZone);

                // Stores when the id is new, when it differs from the last stored id, or when this
                // time is later. Rows (5,100),(5,50),(7,10),(5,20) give 5→100, skip 50, 7→10, then
                // 5→20, because 7 was the last stored id.
                if (!result.containsKey(childId) || (lastChildId != childId || calendar.compareTo(result.get(childId)) > 0)) {
                    result.put(childId, calendar);
                    lastChildId = childId;
                }
            }
        }

        return result;
    }
}

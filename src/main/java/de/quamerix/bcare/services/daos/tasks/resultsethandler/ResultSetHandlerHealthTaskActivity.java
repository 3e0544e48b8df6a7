/*
 * Reads a health activity from a cursor, taking its health type plus start and end times shown in
 * the time zone recorded with the row. Rows are walked in order and each replaces the previous
 * result, so the last row is returned and an empty cursor returns null. Only HEALTH_TYPE is
 * required, and the time zone and time columns are optional.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerHealthTaskActivity implements IResultSetHandler<HealthTaskActivity> {

    @Override
    public HealthTaskActivity getData(Cursor cursor) {

        int columnIndex;

        EHealthType eHealthType;
        HealthTaskActivity healthTaskActivity = null;
        TimeZone usedTimeZone;
        Calendar calendar;

        while(cursor.moveToNext()) {

            // HEALTH_TYPE is read without checking its index, so the query must select it.
            eHealthType = EHealthType.getType(cursor.getInt(cursor.getColumnIndex(EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name())));
            healthTaskActivity = new HealthTaskActivity(-1, eHealthType);

            // This is resolved before the times because both calendars use it. A missing column or
            // a null or empty string falls back to TimeZone.getDefault(), while an unknown id
            // gives GMT.
            columnIndex = cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.USED_TIMEZONE.name());
            if(columnIndex >= 0) {
                String usedTimeZone2 = cursor.getString(columnIndex);
                if(StringUtils.isNotEmpty(usedTimeZone2)) {
                    usedTimeZone = TimeZone.getTimeZone(usedTimeZone2);
                }
                else {
                    usedTimeZone = TimeZone.getDefault();
                }
            }
            else {
                usedTimeZone = TimeZone.getDefault();
            }

            // An absent time column means the matching setter is never called, so start and end
            // are handled independently of each other.
            columnIndex = cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.START_TIME.name());
            if(columnIndex >= 0) {
                calendar = DateTimeUtils.getCalendar(cursor.getLong(columnIndex));
                calendar.setTimeZone(usedTimeZone);
                healthTaskActivity.setStartTime(calendar);
            }

            columnIndex = cursor.getColumnIndex(TableDefinitionTaskActivity.ETaskActivityColumn.END_TIME.name());
            if(columnIndex >= 0) {
                calendar = DateTimeUtils.getCalendar(cursor.getLong(columnIndex));
                calendar.setTimeZone(usedTimeZone);
                healthTaskActivity.setEndTime(calendar);
            }
        }

        return healthTaskActivity;
    }
}

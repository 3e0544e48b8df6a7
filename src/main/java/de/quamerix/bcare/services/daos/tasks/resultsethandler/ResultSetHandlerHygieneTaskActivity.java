/*
 * Reads a hygiene activity from a cursor, taking its hygiene type plus start and end times in the
 * time zone recorded with the row. Rows are visited in order and each replaces the previous
 * result, so the last row is returned and an empty cursor returns null. HYGIENE_TYPE is required,
 * while the time zone and time columns are read only when present.
 */
package de.quamerix.bcare.services.daos.tasks.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerHygieneTaskActivity implements IResultSetHandler<HygieneTaskActivity> {

    @Override
    public HygieneTaskActivity getData(Cursor cursor) {

        int columnIndex;

        EHygieneType eHygieneType;
        HygieneTaskActivity hygieneTaskActivity = null;
        TimeZone usedTimeZone;
        Calendar calendar;

        while(cursor.moveToNext()) {
            // HYGIENE_TYPE is read without checking for index -1, so the query must select it.
            eHygieneType = EHygieneType.getType(cursor.getInt(cursor.getColumnIndex(EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name())));
            hygieneTaskActivity = new HygieneTaskActivity(-1, eHygieneType);

            // Both branches assign the zone on every row, so one row's zone never leaks into the
            // next. A null or empty value or an absent column means the JVM default, and an
            // unrecognized id gives GMT.
            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.USED_TIMEZONE.name());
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

            // Start and end are checked separately, so a query selecting only one of them leaves
            // the other setter uncalled.
            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.START_TIME.name());
            if(columnIndex >= 0) {
                calendar = DateTimeUtils.getCalendar(cursor.getLong(columnIndex));
                calendar.setTimeZone(usedTimeZone);
                hygieneTaskActivity.setStartTime(calendar);
            }

            columnIndex = cursor.getColumnIndex(ETaskActivityColumn.END_TIME.name());
            if(columnIndex >= 0) {
                calendar = DateTimeUtils.getCalendar(cursor.getLong(columnIndex));
                calendar.setTimeZone(usedTimeZone);
                hygieneTaskActivity.setEndTime(calendar);
            }
        }

        return hygieneTaskActivity;
    }
}

/*
 * Loads one diary day together with its events from a cursor with one row per event. The diary
 * fields are taken from the first row, and every row with a non-empty event name adds a
 * ChildDiaryDayEvent. Rows are assumed to belong to the same day.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary.EChildDiaryColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEvents.EChildDiaryEventColumn;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.utils.DateTimeUtils;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerSingleChildDiaryEntry implements IResultSetHandler<ChildDiaryDay> {

    @Override
    public ChildDiaryDay getData(Cursor cursor) {

        // Stays null, and is returned as null, when the cursor has no rows.
        ChildDiaryDay childDiaryDay = null;

        while (cursor.moveToNext()) {

            int id = cursor.getInt(cursor.getColumnIndex(EChildDiaryColumn.ID.name()));

            // Only the first row fills the diary fields. The diary id of later rows is read but
            // never compared, so rows of a different day would be merged into this one.
            if (childDiaryDay == null) {
                childDiaryDay = new ChildDiaryDay(id,
                                                  cursor.getInt(cursor.getColumnIndex(EChildDiaryColumn.CHILD_ID.name())),
                                                  DateTimeUtils.getCalendarForDatePart(cursor.getLong(cursor.getColumnIndex(EChildDiaryColumn.DATE.name()))));
                childDiaryDay.setHeight(cursor.getDouble(cursor.getColumnIndex(EChildDiaryColumn.HEIGHT.name())));
                childDiaryDay.setWeight(cursor.getDouble(cursor.getColumnIndex(EChildDiaryColumn.WEIGHT.name())));
                childDiaryDay.setNote(cursor.getString(cursor.getColumnIndex(EChildDiaryColumn.NOTE.name())));
            }

            String name = cursor.getString(cursor.getColumnIndex(EChildDiaryEventColumn.EVENT_NAME.name()));

            // A null or empty event name means the row carries no event, as on a day without
            // events, so nothing is added.
            if (StringUtils.isNotEmpty(name)) {

                // The event id and note are read through alias names because the diary columns ID
                // and NOTE share those names.
                childDiaryDay.addChildDiaryDayEvent(new ChildDiaryDayEvent(cursor.getInt(cursor.getColumnIndex(EChildDiaryEventColumn.ID.getAliasName())),
                                                                           name,
                                                                           cursor.getString(cursor.getColumnIndex(EChildDiaryEventColumn.NOTE.getAliasName()))));
                // Clears the changed flag after each event is added, so the loaded day reads as
                // unmodified.
                childDiaryDay.setChanged(false);
            }
        }

        return childDiaryDay;
    }
}

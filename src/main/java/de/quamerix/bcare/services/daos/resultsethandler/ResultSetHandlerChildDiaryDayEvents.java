/*
 * Attaches event rows from a cursor to ChildDiaryDay objects that are already loaded. The
 * constructor indexes the given days by id, and getData then looks up each row's diary id there
 * and adds the event. The Boolean result reports whether every row found its day.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEvents.EChildDiaryEventColumn;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;

import java.util.List;

public class ResultSetHandlerChildDiaryDayEvents implements IResultSetHandler<Boolean> {

    /**
     * Maps each diary id to its day. If the list holds two days with the same id, the later one
     * replaces the earlier.
     */
    private final SparseArray<ChildDiaryDay> childDiaryDayMap;

    public ResultSetHandlerChildDiaryDayEvents(List<ChildDiaryDay> childDiaryDays) {

        childDiaryDayMap = new SparseArray<ChildDiaryDay>();

        for (ChildDiaryDay childDiaryDay: childDiaryDays) {
            childDiaryDayMap.put(childDiaryDay.getId(), childDiaryDay);
        }
    }

    @Override
    public Boolean getData(Cursor cursor) {

        boolean result = true;

        while (cursor.moveToNext()) {

            int id = cursor.getInt(cursor.getColumnIndex(EChildDiaryEventColumn.CHILD_DIARY_ID.name()));
            ChildDiaryDay diaryDay = childDiaryDayMap.get(id);

            // On the first unknown diary id it logs, returns false and stops reading. Events
            // attached before that point stay attached, and the remaining rows are left unread.
            if (diaryDay == null) {
                result = false;
                Log.e("BCARE", "Find events for diary entry with id \"" + id + "\" but no dataset!");
                break;
            }

            diaryDay.addChildDiaryDayEvent(new ChildDiaryDayEvent(cursor.getInt(cursor.getColumnIndex(EChildDiaryEventColumn.ID.name())),
                    cursor.getString(cursor.getColumnIndex(EChildDiaryEventColumn.EVENT_NAME.name())),
                    cursor.getString(cursor.getColumnIndex(EChildDiaryEventColumn.NOTE.name()))));

            // Resets the changed flag after each added event, so loading events does not mark the
            // day as modified.
            diaryDay.setChanged(false);
        }

        return result;
    }
}

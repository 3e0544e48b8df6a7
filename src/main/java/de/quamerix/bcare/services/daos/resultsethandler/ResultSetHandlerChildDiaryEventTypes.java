/*
 * Reads every event type row into a list of ChildDiaryDayEvent templates, in cursor order. An
 * empty cursor gives an empty list.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEventTypes.EChildDiaryEventTypesColumn;
import de.quamerix.bcare.model.ChildDiaryDayEvent;

import java.util.ArrayList;
import java.util.List;

public class ResultSetHandlerChildDiaryEventTypes implements IResultSetHandler<List<ChildDiaryDayEvent>> {

    @Override
    public List<ChildDiaryDayEvent> getData(Cursor cursor) {

        List<ChildDiaryDayEvent> types = new ArrayList<ChildDiaryDayEvent>();

        while (cursor.moveToNext()) {

            // Only the type's id and name come from the cursor. The note is set to an empty string
            // because a type row has no note.
            types.add(new ChildDiaryDayEvent(cursor.getInt(cursor.getColumnIndex(EChildDiaryEventTypesColumn.ID.name())),
                                             cursor.getString(cursor.getColumnIndex(EChildDiaryEventTypesColumn.NAME.name())),
                                             ""));
        }

        return types;
    }
}

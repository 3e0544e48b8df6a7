/*
 * Reads alarm rows into reminder objects of one subclass type. This class reads the columns every
 * alarm has, and the subclass creates the concrete reminder in createAlarm. A row is skipped when
 * its ALARM_TYPE code is not recognized or when createAlarm returns null, so the list can be
 * shorter than the cursor.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms.EAlarmsColumn;
import de.quamerix.bcare.model.reminder.BaseReminder;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultSetHandlerBaseAlarm<T extends BaseReminder> implements IResultSetHandler<List<T>> {

    @Override
    public List<T> getData(Cursor cursor) {

        List<T> data = new ArrayList<>();
        while (cursor.moveToNext()) {

            EReminderType type = EReminderType
                    .getType(cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.ALARM_TYPE.name())));

            // A null type, meaning an unknown code, drops the row without calling createAlarm.
            if (type != null) {

                T alarm = createAlarm(
                        cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.ID.name())),
                        cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.CHILD_ID.name())),
                        type, cursor);

                if (alarm != null) {
                    alarm.setTime(cursor.getLong(cursor.getColumnIndex(EAlarmsColumn.ALARM_TIME.name())));
                    alarm.setTitle(cursor.getString(cursor.getColumnIndex(EAlarmsColumn.TITLE.name())));
                    alarm.setSoundUri(cursor.getString(cursor.getColumnIndex(EAlarmsColumn.ALARM_SOUND_URI.name())));
                    alarm.setSoundName(cursor.getString(cursor.getColumnIndex(EAlarmsColumn.ALARM_SOUND_NAME.name())));
                    alarm.setSoundRepeating(cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.ALARM_SOUND_REPEATING.name())));
                    // Only the stored value 1 counts as active; 0 or any other number is read as
                    // inactive.
                    alarm.setActive(cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.ACTIVE.name())) == 1);
                    data.add(alarm);
                }
            }
        }
        return data;
    }

    /**
     * Returning null tells getData to skip the row.
     */
    protected abstract T createAlarm(int id, int childId, EReminderType type, Cursor cursor);
}

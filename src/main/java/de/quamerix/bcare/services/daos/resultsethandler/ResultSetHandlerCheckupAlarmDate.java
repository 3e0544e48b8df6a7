/*
 * Maps every row of the checkup date table to a CheckupAlarmDate, keeping the query's order. The
 * country, name, dates and type go to the constructor, and the obligation flag is set afterwards.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECheckupType;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarmDate.ECheckupAlarmDateColumn;
import de.quamerix.bcare.services.daos.model.CheckupAlarmDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultSetHandlerCheckupAlarmDate implements IResultSetHandler<List<CheckupAlarmDate>> {
    @Override
    public List<CheckupAlarmDate> getData(Cursor cursor) {
        List<CheckupAlarmDate> data = new ArrayList<>();
        CheckupAlarmDate alarmDate;

        String country;

        while (cursor.moveToNext()) {
            country = cursor.getString(cursor.getColumnIndex(ECheckupAlarmDateColumn.COUNTRY.name()));
            alarmDate = new CheckupAlarmDate(
                    new Locale(country.toLowerCase(), country.toUpperCase()),
                    cursor.getString(cursor.getColumnIndex(ECheckupAlarmDateColumn.CHECKUP_NAME.name())),
                    cursor.getLong(cursor.getColumnIndex(ECheckupAlarmDateColumn.FIRST_DATE.name())),
                    cursor.getLong(cursor.getColumnIndex(ECheckupAlarmDateColumn.LAST_DATE.name())),
                    ECheckupType.getType(cursor.getInt(cursor.getColumnIndex(ECheckupAlarmDateColumn.CHECKUP_TYPE.name())))
            );
            // Only the stored value 1 marks the checkup as an obligation; anything else leaves it
            // false.
            alarmDate.setObligation(cursor.getInt(cursor.getColumnIndex(ECheckupAlarmDateColumn.OBLIGATION.name())) == 1);

            data.add(alarmDate);
        }
        return data;
    }
}

/*
 * Builds a CheckupReminder from a row that joins the alarm columns with the checkup alarm columns.
 * An unrecognized checkup type code returns null, so the base handler drops that row. The country,
 * first date and last date are set after construction.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.ECheckupType;
import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms.EAlarmsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarms.ECheckupAlarmsColumn;
import de.quamerix.bcare.model.reminder.CheckupReminder;

import java.util.Locale;

public class ResultSetHandlerCheckupAlarm extends ResultSetHandlerBaseAlarm<CheckupReminder> {

    @Override
    protected CheckupReminder createAlarm(int id, int childId, EReminderType type, Cursor cursor) {
        CheckupReminder checkupAlarm = null;

        // A null checkup type is the only case that skips the row.
        ECheckupType checkupType = ECheckupType.getType(
                cursor.getInt(cursor.getColumnIndex(ECheckupAlarmsColumn.CHECKUP_TYPE.name())));

        if (checkupType != null) {
            checkupAlarm = new CheckupReminder(
                    cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.ID.name())),
                    cursor.getInt(cursor.getColumnIndex(EAlarmsColumn.CHILD_ID.name())),
                    cursor.getString(cursor.getColumnIndex(ECheckupAlarmsColumn.CHECKUP_NAME.name())),
                    checkupType);

            String country = cursor.getString(cursor.getColumnIndex(ECheckupAlarmsColumn.COUNTRY.name()));
            // The stored code becomes both parts of the Locale, lower-cased as the language. For
            // example, "DE" gives language "de" and country "DE".
            checkupAlarm.setCountry(new Locale(country.toLowerCase(), country));
            // First and last date are stored as long values and copied unchanged.
            checkupAlarm.setFirstDate(cursor.getLong(cursor.getColumnIndex(ECheckupAlarmsColumn.FIRST_DATE.name())));
            checkupAlarm.setLastDate(cursor.getLong(cursor.getColumnIndex(ECheckupAlarmsColumn.LAST_DATE.name())));

        }
        return checkupAlarm;
    }
}

/*
 * Persists checkup reminders: the base class writes the shared alarms row, and this class supplies
 * the checkup_alarms row linked to it through ALARM_ID. It also reads a child's checkup reminders
 * by joining both tables. It reads the per-country checkup_alarm_dates table and its distinct
 * country codes as well. Read methods catch any error, log it and return an empty list, and close
 * the database in either case.
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms.EAlarmsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarmDate.ECheckupAlarmDateColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarms.ECheckupAlarmsColumn;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.services.daos.model.CheckupAlarmDate;
import de.quamerix.bcare.services.daos.model.DMLData;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerCheckupAlarm;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerCheckupAlarmCountries;
import de.quamerix.bcare.services.daos.resultsethandler.ResultSetHandlerCheckupAlarmDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CheckupReminderDao extends BaseReminderDao<CheckupReminder> {

    /**
     * Joins each alarms row to its checkup_alarms row on the alarms ID, keeps only checkup-type
     * alarms of the child bound to the single parameter, and sorts them by first date. The type id
     * is concatenated into the SQL once, when the class loads.
     */
    private static final String SELECT_CHECKUP_ALARMS =
            "SELECT a.*, b." + ECheckupAlarmsColumn.CHECKUP_NAME + ", b." + ECheckupAlarmsColumn.CHECKUP_TYPE +
            ", b." + ECheckupAlarmsColumn.COUNTRY + ", b." + ECheckupAlarmsColumn.FIRST_DATE +
            ", b." + ECheckupAlarmsColumn.LAST_DATE +
                    " FROM alarms a INNER JOIN checkup_alarms b ON a." + EAlarmsColumn.ID + "= b." + ECheckupAlarmsColumn.ALARM_ID +
                    " WHERE a." + EAlarmsColumn.ALARM_TYPE + " = " + EReminderType.CHECKUP_REMINDER.getId() +
                    " AND a." + EAlarmsColumn.CHILD_ID + "= ? ORDER  BY b." + ECheckupAlarmsColumn.FIRST_DATE;

    /**
     * The single parameter is the country code, and matching rows come back sorted by first date.
     */
    private static final String SELECT_CHECKUP_ALARM_DATES =
            "SELECT * FROM checkup_alarm_dates WHERE " + ECheckupAlarmDateColumn.COUNTRY + " = ? ORDER  BY " + ECheckupAlarmDateColumn.FIRST_DATE;

    public CheckupReminderDao(Context context) {
        super(context);
    }

    /**
     * Subtype table used by getInsertData and getUpdateData, while the base class still writes the
     * alarms table.
     */
    @Override
    protected String getTablename() {
        return "checkup_alarms";
    }

    @Override
    protected DMLData getInsertData(CheckupReminder checkupAlarm, int id) {

        ContentValues values = new ContentValues();
        // Link back to the alarms row; id is the value BaseReminderDao read back right after its
        // own insert.
        values.put(ECheckupAlarmsColumn.ALARM_ID.name(), id);
        values.put(ECheckupAlarmsColumn.CHECKUP_NAME.name(), checkupAlarm.getCheckupName());
        values.put(ECheckupAlarmsColumn.CHECKUP_TYPE.name(), checkupAlarm.getCheckupType().getId());
        // Stores the Locale's country code in upper case, the same form that getUpdateData writes.
        values.put(ECheckupAlarmsColumn.COUNTRY.name(), checkupAlarm.getCountry().getCountry().toUpperCase());
        values.put(ECheckupAlarmsColumn.FIRST_DATE.name(), checkupAlarm.getFirstDate());
        values.put(ECheckupAlarmsColumn.LAST_DATE.name(), checkupAlarm.getLastDate());

        return new DMLData(getTablename(), values);
    }

    @Override
    protected DMLData getUpdateData(CheckupReminder checkupAlarm) {

        ContentValues values = new ContentValues();
        values.put(ECheckupAlarmsColumn.CHECKUP_NAME.name(), checkupAlarm.getCheckupName());
        values.put(ECheckupAlarmsColumn.CHECKUP_TYPE.name(), checkupAlarm.getCheckupType().getId());
        values.put(ECheckupAlarmsColumn.COUNTRY.name(), checkupAlarm.getCountry().getCountry().toUpperCase());
        values.put(ECheckupAlarmsColumn.FIRST_DATE.name(), checkupAlarm.getFirstDate());
        values.put(ECheckupAlarmsColumn.LAST_DATE.name(), checkupAlarm.getLastDate());
        DMLData data = new DMLData(getTablename(), values);
        // Selects the checkup row by ALARM_ID, which holds the alarms ID, so the reminder's own ID
        // matches it directly.
        data.setWhereClause(ECheckupAlarmsColumn.ALARM_ID.name() + " = ?");
        data.setWhereParameter(new String[]{String.valueOf(checkupAlarm.getId())});

        return data;
    }

    public List<CheckupReminder> getAllCheckupAlarms(int childId) {

        List<CheckupReminder> alarms;

        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(SELECT_CHECKUP_ALARMS, new String[]{String.valueOf(childId)});
            // On error this method returns a new mutable ArrayList. The other read methods fall
            // back to empty lists that reject modification.
            alarms = (List) new ResultSetHandlerCheckupAlarm().getData(cursor);
        } catch (Exception e) {
            alarms = new ArrayList<>();
            Log.e("BCARE", "Error during retrieve all checkup alarm entries.", e);
        }
        closeDatabase();

        return alarms;
    }

    public List<CheckupAlarmDate> getCheckUpAlarmDates(Locale country) {

        List<CheckupAlarmDate> checkupAlarmDates;

        try {
            SQLiteDatabase database = getReadableDatabase();
            // A null country throws here, inside the try, so the caller gets the empty list and
            // the log shows NULL.
            String countryString = country.getCountry();
            Cursor cursor = database.rawQuery(SELECT_CHECKUP_ALARM_DATES, new String[]{countryString});
            checkupAlarmDates = (List) new ResultSetHandlerCheckupAlarmDate().getData(cursor);
        } catch (Exception e) {
            checkupAlarmDates = Collections.EMPTY_LIST;
            Log.e("BCARE", "Error during retrieve checkup alarm dates for country: "
                    + (country != null ? country.getCountry() : "NULL"), e);
        }
        closeDatabase();

        return checkupAlarmDates;
    }

    public List<Locale> getAllCheckupDateCountries() {

        List<Locale> checkupDateCountries;

        try {
            SQLiteDatabase database = getReadableDatabase();
            // The leading true makes this a DISTINCT query, so each country appears once, sorted
            // by its code.
            Cursor cursor = database.query(true, "checkup_alarm_dates",
                                           new String[]{ECheckupAlarmDateColumn.COUNTRY.name()},
                                           null, null, null, null, ECheckupAlarmDateColumn.COUNTRY.name(), null);
            checkupDateCountries = (List) new ResultSetHandlerCheckupAlarmCountries().getData(cursor);
        } catch (Exception e) {
            checkupDateCountries = Collections.emptyList();
            Log.e("BCARE", "Error during retrieve all checkup alarm countries.", e);
        }
        closeDatabase();

        return checkupDateCountries;
    }
}

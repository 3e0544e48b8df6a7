/*
 * Collects one Locale per row from the COUNTRY column, skipping null or empty values. Duplicates
 * are kept, just as the query returns them.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarmDate.ECheckupAlarmDateColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerCheckupAlarmCountries implements IResultSetHandler<List<Locale>> {

    @Override
    public List<Locale> getData(Cursor cursor) {
        List<Locale> data = new ArrayList<>();

        String country;
        while (cursor.moveToNext()) {
            country = cursor.getString(cursor.getColumnIndex(ECheckupAlarmDateColumn.COUNTRY.name()));
            if (StringUtils.isNotEmpty(country)) {
                // The language is the lower-cased code and the country is the code as stored; for
                // example, "AT" gives language "at" and country "AT".
                data.add(new Locale(country.toLowerCase(), country));
            }
        }
        return data;
    }
}

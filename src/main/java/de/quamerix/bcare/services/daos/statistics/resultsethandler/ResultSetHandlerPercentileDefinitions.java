/*
 * Turns a cursor of child percentile rows into chart series, with one list of chart entries for
 * each of five percentile columns, kept in a fixed order. The constructor reads the user's height
 * or weight unit preference and picks a divisor. getData then walks every row, divides each stored
 * value by that divisor and uses the row's position as the x coordinate.
 */
package de.quamerix.bcare.services.daos.statistics.resultsethandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.data.Entry;

import de.quamerix.bcare.activities.constants.EPercentileType;
import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment.EUnitType;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions.EChildPercentileColumn;
import de.quamerix.bcare.services.daos.resultsethandler.IResultSetHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultSetHandlerPercentileDefinitions implements IResultSetHandler<Map<EChildPercentileColumn,List<Entry>>> {

    /**
     * This order fixes both the map's key order and the order in which each row's values are read;
     * each enum name must match a cursor column name.
     */
    private static final List<EChildPercentileColumn> DATA_COLUMNS = new ArrayList<>();

    static {

        DATA_COLUMNS.add(EChildPercentileColumn.FIRST_VALUE);
        DATA_COLUMNS.add(EChildPercentileColumn.SECOND_VALUE);
        DATA_COLUMNS.add(EChildPercentileColumn.MEDIAN_VALUE);
        DATA_COLUMNS.add(EChildPercentileColumn.THIRD_VALUE);
        DATA_COLUMNS.add(EChildPercentileColumn.FOURTH_VALUE);
    }

    /**
     * The divisor for every value read; it stays 1 for metric units, so values pass through
     * unchanged.
     */
    private float factor = 1;

    public ResultSetHandlerPercentileDefinitions(Context context, EPercentileType percentileType) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (percentileType == EPercentileType.HEIGHT) {

            int option = preferences.getInt("USER_SETTING_UNIT_HEIGHT_TYPE", EUnitType.METRIC.getId());

            if (option != EUnitType.METRIC.getId()) {
                // Non-metric height converts to inches: a stored 76.2 becomes 76.2 / 2.54 = 30.
                factor = 2.54f;
            }
        }
        else {

            int option = preferences.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", EUnitType.METRIC.getId());

            if (option != EUnitType.METRIC.getId()) {
                // Non-metric weight converts to pounds: a stored 4.5359236 becomes 4.5359236 /
                // 0.45359236 = 10.
                factor = 0.453592360f;
            }
        }
    }

    @Override
    public Map<EChildPercentileColumn,List<Entry>> getData(Cursor resultSet) {

        Map<EChildPercentileColumn,List<Entry>> data = new LinkedHashMap<>();

        for (EChildPercentileColumn column : DATA_COLUMNS) {
            data.put(column, new ArrayList<Entry>());
        }

        // The zero-based row index, shared by all five series so that values from the same row
        // line up on the x axis.
        int value = 0;
        int columnCount = DATA_COLUMNS.size();

        while (resultSet.moveToNext()) {

            for (int i = 0; i < columnCount; i++) {

                List<Entry> entries = data.get(DATA_COLUMNS.get(i));

                if (entries != null) {

                    float entryValue = resultSet.getFloat(resultSet.getColumnIndex(DATA_COLUMNS.get(i).name()));
                    entryValue = entryValue / factor;
                    entries.add(new Entry(value, entryValue));
                }
            }

            value++;
        }

        return data;
    }
}

/*
 * Describes child_percentile, a definition table with no foreign keys whose rows carry integer
 * TYPE, REGION, MONTH and GENDER columns plus a median and four further FLOAT values. It keeps the
 * default primary key ID and import priority 4.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

public class TableDefinitionChildPercentile implements ITableDefinition {

    public static final String TABLE_NAME = "child_percentile";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        table += EChildPercentileColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += EChildPercentileColumn.TYPE.name() + " INTEGER,";
        table += EChildPercentileColumn.REGION.name() + " INTEGER,";
        // MONTH precedes GENDER in the table but follows it in the enum, so getAllColumns()[3] is
        // GENDER while the fourth table column is MONTH.
        table += EChildPercentileColumn.MONTH.name() + " INTEGER,";
        table += EChildPercentileColumn.GENDER.name() + " INTEGER,";
        table += EChildPercentileColumn.MEDIAN_VALUE.name() + " FLOAT,";
        table += EChildPercentileColumn.FIRST_VALUE.name() + " FLOAT,";
        table += EChildPercentileColumn.SECOND_VALUE.name() + " FLOAT,";
        table += EChildPercentileColumn.THIRD_VALUE.name() + " FLOAT,";
        table += EChildPercentileColumn.FOURTH_VALUE.name() + " FLOAT)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return EChildPercentileColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {

        // Having no foreign keys is signalled by null, not an empty list.
        return null;
    }

    @Override
    public String toString() {
        String s = "[";
        s += "TableName: " + getTableName();
        s += "; Create: " + getTableCreate();
        s += "]";

        return s;
    }

    @Override
    public int getDatabaseVersion() {
        // Returns 29, the same as TableDefinitionChildPercentileDefinitions.
        return 29;
    }

    @Override
    public boolean isDefinitionTable() {

        // True, as for checkup_alarm_dates and child_percentile_definitions.
        return true;
    }

    public enum EChildPercentileColumn {
        ID,
        TYPE,
        REGION,
        GENDER,
        MONTH,
        MEDIAN_VALUE,
        FIRST_VALUE,
        SECOND_VALUE,
        THIRD_VALUE,
        FOURTH_VALUE;

        /**
         * Gives ID, TYPE, REGION, GENDER, MONTH, then the five value columns, in declaration
         * order.
         */
        public static String[] getTableColumnNames() {
            EChildPercentileColumn[] columns = EChildPercentileColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

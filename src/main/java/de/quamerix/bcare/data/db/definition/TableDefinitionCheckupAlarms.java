/*
 * Describes the checkup_alarms table, whose rows extend rows of the alarms table: ALARM_ID is both
 * this table's primary key and a foreign key to alarms.ID, so each alarm has at most one checkup
 * row and deleting the alarm deletes it. The link is declared both in the SQL and as
 * ForeignKeyData.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionCheckupAlarms implements ITableDefinition {

    public static final String TABLE_NAME = "checkup_alarms";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        table += ECheckupAlarmsColumn.ALARM_ID.name() + " INTEGER PRIMARY KEY,";
        table += ECheckupAlarmsColumn.CHECKUP_NAME.name() + " TEXT,";
        table += ECheckupAlarmsColumn.CHECKUP_TYPE.name() + " INTEGER,";
        table += ECheckupAlarmsColumn.COUNTRY.name() + " TEXT,";
        table += ECheckupAlarmsColumn.FIRST_DATE.name() + " INTEGER,";
        // References alarms by literal name, which equals the TableDefinitionAlarms.TABLE_NAME
        // used in getForeignKeyData.
        table += ECheckupAlarmsColumn.LAST_DATE.name() + " INTEGER, FOREIGN KEY (" + ECheckupAlarmsColumn.ALARM_ID.name()
                + ") REFERENCES alarms (" + TableDefinitionAlarms.EAlarmsColumn.ID.name() + ") ON DELETE CASCADE)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return ECheckupAlarmsColumn.getTableColumnNames();
    }

    /**
     * Needed because this table has no ID column; without it the interface default would name a
     * column that does not exist.
     */
    @Override
    public String getPrimaryKeyName() {

        return ECheckupAlarmsColumn.ALARM_ID.name();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {
        List<ForeignKeyData> foreignKeyData = new ArrayList<>();
        foreignKeyData.add(new ForeignKeyData(TableDefinitionAlarms.TABLE_NAME, ECheckupAlarmsColumn.ALARM_ID.name()));

        return foreignKeyData;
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
        return 26;
    }

    /**
     * Returns 2, while the referenced alarms table returns 1.
     */
    @Override
    public int getImportPriority() {
        return 2;
    }

    @Override
    public boolean isDefinitionTable() {

        return false;
    }

    public enum ECheckupAlarmsColumn {
        ALARM_ID,
        CHECKUP_NAME,
        CHECKUP_TYPE,
        COUNTRY,
        FIRST_DATE,
        LAST_DATE;

        /**
         * Returns names in declaration order, which here matches the CREATE statement's column
         * order, starting with ALARM_ID.
         */
        public static String[] getTableColumnNames() {
            ECheckupAlarmsColumn[] columns = ECheckupAlarmsColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

/*
 * Describes the checkup_alarm_dates table, a definition table with no foreign keys, whose CREATE
 * TABLE statement is built from the ECheckupAlarmDateColumn constants in the same order as the
 * enum declares them.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

/**
 * Inherits the default primary key name ID and import priority 4, since neither method is
 * overridden.
 */
public class TableDefinitionCheckupAlarmDate implements ITableDefinition {

    public static final String TABLE_NAME = "checkup_alarm_dates";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        table += ECheckupAlarmDateColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += ECheckupAlarmDateColumn.COUNTRY.name() + " TEXT, ";
        table += ECheckupAlarmDateColumn.CHECKUP_NAME.name() + " TEXT, ";
        table += ECheckupAlarmDateColumn.FIRST_DATE.name() + " INTEGER, ";
        table += ECheckupAlarmDateColumn.LAST_DATE.name() + " INTEGER, ";
        table += ECheckupAlarmDateColumn.CHECKUP_TYPE.name() + " INTEGER, ";
        table += ECheckupAlarmDateColumn.OBLIGATION.name() + " INTEGER)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return ECheckupAlarmDateColumn.getTableColumnNames();
    }

    /**
     * Returns null rather than an empty list, so callers iterating foreign keys must check for
     * null first.
     */
    @Override
    public List<ForeignKeyData> getForeignKeyData() {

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
        return 26;
    }

    @Override
    public boolean isDefinitionTable() {

        return true;
    }

    public enum ECheckupAlarmDateColumn {
        ID,
        COUNTRY,
        CHECKUP_NAME,
        FIRST_DATE,
        LAST_DATE,
        CHECKUP_TYPE,
        OBLIGATION;

        /**
         * Yields ID, COUNTRY, CHECKUP_NAME, FIRST_DATE, LAST_DATE, CHECKUP_TYPE, OBLIGATION,
         * matching the column order of the CREATE statement.
         */
        public static String[] getTableColumnNames() {
            ECheckupAlarmDateColumn[] columns = ECheckupAlarmDateColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

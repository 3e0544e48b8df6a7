/*
 * Describes the alarms table: it builds its CREATE TABLE statement from the EAlarmsColumn
 * constants, reports those constants' names as its columns, and declares CHILD_ID as a foreign key
 * to the child table. The child link appears twice, once as SQL in getTableCreate and once as
 * ForeignKeyData, so a change to one needs the other kept in step.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionAlarms implements ITableDefinition {

    public static final String TABLE_NAME = "alarms";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        // Column order here differs from EAlarmsColumn: TITLE is the eighth table column but sits
        // at index 4 in getAllColumns, so positions from getAllColumns do not match the table's
        // column positions.
        String table = "CREATE TABLE " + getTableName() + " (";
        table += EAlarmsColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += EAlarmsColumn.CHILD_ID.name() + " INTEGER,";
        table += EAlarmsColumn.ALARM_TYPE.name() + " INTEGER,";
        table += EAlarmsColumn.ALARM_TIME.name() + " INTEGER,";
        table += EAlarmsColumn.ALARM_SOUND_URI.name() + " TEXT,";
        table += EAlarmsColumn.ALARM_SOUND_NAME.name() + " TEXT,";
        table += EAlarmsColumn.ALARM_SOUND_REPEATING.name() + " INTEGER,";
        table += EAlarmsColumn.TITLE.name() + " TEXT,";
        // ON DELETE CASCADE removes a child's alarm rows when that child row is deleted.
        table += EAlarmsColumn.ACTIVE.name() + " INTEGER, FOREIGN KEY (" + EAlarmsColumn.CHILD_ID.name()
                + ") REFERENCES child (" + TableDefinitionChilds.EChildColumn.ID.name() + ") ON DELETE CASCADE)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return EAlarmsColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {
        List<ForeignKeyData> foreignKeyData = new ArrayList<>();
        foreignKeyData.add(new ForeignKeyData("child", EAlarmsColumn.CHILD_ID.name()));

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

    @Override
    public int getImportPriority() {
        return 1;
    }

    @Override
    public boolean isDefinitionTable() {

        return false;
    }

    public enum EAlarmsColumn {
        ID,
        CHILD_ID,
        ALARM_TYPE,
        ALARM_TIME,
        TITLE,
        ALARM_SOUND_URI,
        ALARM_SOUND_NAME,
        ALARM_SOUND_REPEATING,
        ACTIVE;

        /**
         * Names come from values(), so they follow declaration order and change if constants are
         * reordered or renamed.
         */
        public static String[] getTableColumnNames() {
            EAlarmsColumn[] columns = EAlarmsColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

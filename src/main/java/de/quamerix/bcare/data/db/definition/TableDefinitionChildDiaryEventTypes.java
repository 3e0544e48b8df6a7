/*
 * Describes child_diary_event_types, a two-column table of an ID and a NAME with no foreign keys,
 * not marked as a definition table.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

/**
 * Keeps the default import priority 4 and primary key name ID.
 */
public class TableDefinitionChildDiaryEventTypes implements ITableDefinition {

    public static final String TABLE_NAME = "child_diary_event_types";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        table += EChildDiaryEventTypesColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += EChildDiaryEventTypesColumn.NAME.name() + " TEXT)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return EChildDiaryEventTypesColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {

        // Null, not an empty list, stands for no foreign keys; callers must check for it.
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
        // Returns 30, where the alarm and diary tables return 26 and the percentile tables return
        // 29.
        return 30;
    }

    @Override
    public boolean isDefinitionTable() {

        return false;
    }


    public enum EChildDiaryEventTypesColumn {
        ID,
        NAME;

        /**
         * Returns {ID, NAME} in declaration order.
         */
        public static String[] getTableColumnNames() {
            EChildDiaryEventTypesColumn[] columns = EChildDiaryEventTypesColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

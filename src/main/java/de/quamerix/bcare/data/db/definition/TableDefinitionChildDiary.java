/*
 * Describes the child_diary table of per-child entries with weight, height, date and note, linked
 * to the child table by CHILD_ID with cascading delete. The child_diary_events and
 * child_diary_files tables point at this table's ID, so its rows are parents of theirs.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionChildDiary implements ITableDefinition {

    public static final String TABLE_NAME = "child_diary";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        table += EChildDiaryColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += EChildDiaryColumn.CHILD_ID.name() + " INTEGER,";
        table += EChildDiaryColumn.WEIGHT.name() + " FLOAT,";
        table += EChildDiaryColumn.HEIGHT.name() + " FLOAT,";
        table += EChildDiaryColumn.DATE.name() + " INTEGER,";
        // NOTE comes last here, but DATE is last in EChildDiaryColumn, so getAllColumns()[4] is
        // NOTE while the table's fifth column is DATE.
        table += EChildDiaryColumn.NOTE.name() + " TEXT, FOREIGN KEY (" + EChildDiaryColumn.CHILD_ID.name()
                + ") REFERENCES child (" + TableDefinitionChilds.EChildColumn.ID.name() + ") ON DELETE CASCADE)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return EChildDiaryColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {
        // The table name is given as the literal child, matching the REFERENCES clause of
        // getTableCreate.
        List<ForeignKeyData> fk = new ArrayList<>();
        fk.add(new ForeignKeyData("child", EChildDiaryColumn.CHILD_ID.name()));

        return fk;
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
     * Returns 1, while the two tables that reference child_diary return 2.
     */
    @Override
    public int getImportPriority() {
        return 1;
    }

    @Override
    public boolean isDefinitionTable() {

        return false;
    }


    public enum EChildDiaryColumn {
        ID,
        CHILD_ID,
        WEIGHT,
        HEIGHT,
        NOTE,
        DATE;

        /**
         * Builds names from values(), giving ID, CHILD_ID, WEIGHT, HEIGHT, NOTE, DATE.
         */
        public static String[] getTableColumnNames() {
            EChildDiaryColumn[] columns = EChildDiaryColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

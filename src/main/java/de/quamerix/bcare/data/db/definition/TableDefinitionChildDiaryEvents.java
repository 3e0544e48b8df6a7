/*
 * Describes child_diary_events, where each row is an event with a name and note attached to a
 * child_diary row through CHILD_DIARY_ID and deleted along with that row. Its column enum also
 * carries a prefixed alias per column, but the CREATE statement and getAllColumns use the plain
 * constant names.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionChildDiaryEvents implements ITableDefinition {

    public static final String TABLE_NAME = "child_diary_events";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        table += EChildDiaryEventColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += EChildDiaryEventColumn.CHILD_DIARY_ID.name() + " INTEGER,";
        table += EChildDiaryEventColumn.EVENT_NAME.name() + " TEXT,";
        // Cascade means deleting a child_diary row removes its events; this table's column order
        // matches the enum.
        table += EChildDiaryEventColumn.NOTE.name() + " TEXT, FOREIGN KEY (" + EChildDiaryEventColumn.CHILD_DIARY_ID.name()
                + ") REFERENCES child_diary (" + TableDefinitionChildDiary.EChildDiaryColumn.ID.name() + ") ON DELETE CASCADE)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return EChildDiaryEventColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {
        List<ForeignKeyData> fk = new ArrayList<>();
        // Uses TableDefinitionChildDiary.TABLE_NAME, the same child_diary named literally in the
        // REFERENCES clause.
        fk.add(new ForeignKeyData(TableDefinitionChildDiary.TABLE_NAME, EChildDiaryEventColumn.CHILD_DIARY_ID.name()));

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
        return 30;
    }

    /**
     * Returns 2, one more than the 1 returned by child_diary, the table it references.
     */
    @Override
    public int getImportPriority() {
        return 2;
    }

    @Override
    public boolean isDefinitionTable() {

        return false;
    }

    public enum EChildDiaryEventColumn {
        ID("CHILD_DIARY_EVENT_ID"),
        CHILD_DIARY_ID("CHILD_DIARY_EVENT_CHILD_DIARY_ID"),
        EVENT_NAME("CHILD_DIARY_EVENT_NAME"),
        NOTE("CHILD_DIARY_EVENT_NOTE");

        /**
         * Prefixed form of each column name, e.g. NOTE maps to CHILD_DIARY_EVENT_NOTE; no method
         * in this class builds SQL with it.
         */
        private final String aliasName;

        EChildDiaryEventColumn(String aliasName) {
            this.aliasName = aliasName;
        }

        public String getAliasName() {
            return aliasName;
        }

        /**
         * Uses name(), not the alias, so index 0 is ID rather than CHILD_DIARY_EVENT_ID.
         */
        public static String[] getTableColumnNames() {
            EChildDiaryEventColumn[] columns = EChildDiaryEventColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

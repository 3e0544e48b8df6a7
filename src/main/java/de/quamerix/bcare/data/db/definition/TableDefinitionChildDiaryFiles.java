/*
 * Describes child_diary_files, holding file records (type, width, height, display name, file name,
 * size and creation timestamp) attached to child_diary rows through CHILD_DIARY_ID with cascading
 * delete. Like the events table, its column enum carries aliases, while the CREATE statement and
 * getAllColumns use the plain names.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionChildDiaryFiles implements ITableDefinition {

    public static final String TABLE_NAME = "child_diary_files";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableCreate() {
        String table = "CREATE TABLE " + getTableName() + " (";
        // The table places WIDTH and HEIGHT before NAME and FILE_NAME, while the enum lists them
        // after, so positions from getAllColumns differ from the table's: index 3 is NAME, but the
        // fourth table column is WIDTH.
        table += EChildDiaryFilesColumn.ID.name() + " INTEGER PRIMARY KEY,";
        table += EChildDiaryFilesColumn.CHILD_DIARY_ID.name() + " INTEGER,";
        table += EChildDiaryFilesColumn.FILE_TYPE.name() + " INTEGER,";
        table += EChildDiaryFilesColumn.WIDTH.name() + " INTEGER,";
        table += EChildDiaryFilesColumn.HEIGHT.name() + " INTEGER,";
        table += EChildDiaryFilesColumn.NAME.name() + " TEXT,";
        table += EChildDiaryFilesColumn.FILE_NAME.name() + " TEXT,";
        table += EChildDiaryFilesColumn.SIZE.name() + " INTEGER, ";
        // DEFAULT 0 fills CREATION_TIMESTAMP for rows inserted without it, so it stays non-null
        // unless null is written explicitly.
        table += EChildDiaryFilesColumn.CREATION_TIMESTAMP.name() + " INTEGER DEFAULT 0, FOREIGN KEY (" +
                EChildDiaryFilesColumn.CHILD_DIARY_ID.name() + ") REFERENCES child_diary (" +
                TableDefinitionChildDiary.EChildDiaryColumn.ID.name() + ") ON DELETE CASCADE)";

        return table;
    }

    @Override
    public String[] getAllColumns() {
        return EChildDiaryFilesColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData() {

        List<ForeignKeyData> fk = new ArrayList<>();
        fk.add(new ForeignKeyData(TableDefinitionChildDiary.TABLE_NAME, EChildDiaryFilesColumn.CHILD_DIARY_ID.name()));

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
     * Returns 2, as the sibling child_diary_events table does.
     */
    @Override
    public int getImportPriority() {
        return 2;
    }

    @Override
    public boolean isDefinitionTable() {

        return false;
    }

    public enum EChildDiaryFilesColumn {
        ID("FILE_ID"),
        CHILD_DIARY_ID("FILE_CHILD_GROWTH_ID"),
        FILE_TYPE("FILE_TYPE"),
        /**
         * Aliases are not unique: NAME and FILE_NAME both map to FILE_NAME, so a lookup by alias
         * cannot tell them apart.
         */
        NAME("FILE_NAME"),
        FILE_NAME("FILE_NAME"),
        WIDTH("FILE_WIDTH"),
        HEIGHT("FILE_HEIGHT"),
        SIZE("FILE_SIZE"),
        CREATION_TIMESTAMP("FILE_CREATION_TIMESTAMP");

        private final String aliasName;

        EChildDiaryFilesColumn(String aliasName) {
            this.aliasName = aliasName;
        }

        public String getAliasName() {
            return aliasName;
        }

        /**
         * Returns the nine constant names in declaration order, ignoring aliases.
         */
        public static String[] getTableColumnNames() {
            EChildDiaryFilesColumn[] columns = EChildDiaryFilesColumn.values();
            String[] columnNames = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                columnNames[i] = columns[i].name();
            }

            return columnNames;
        }
    }
}

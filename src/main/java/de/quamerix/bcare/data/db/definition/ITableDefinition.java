/*
 * Contract that lets table definitions be handled through one type: each supplies its table name,
 * CREATE TABLE statement, column names, version number, foreign keys and whether it is a
 * definition table.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

public interface ITableDefinition {

    public static final int DEFAULT_IMPORT_PRIORITY = 4;

    public String getTableName();

    /**
     * Tables whose key column is not named ID must override this.
     */
    public default String getPrimaryKeyName() {
        return "ID";
    }

    public String getTableCreate();

    public String[] getAllColumns();

    public boolean isDefinitionTable();

    public int getDatabaseVersion();

    public default int getImportPriority() {
        return DEFAULT_IMPORT_PRIORITY;
    }

    public List<ForeignKeyData> getForeignKeyData();

    /**
     * Holds the referenced table name and the local column that points at it.
     */
    class ForeignKeyData {

        private String tableName;

        private String keyName;

        @SuppressWarnings({"SameParameterValue", "unused"})
        public ForeignKeyData(String tableName, String keyName) {
            this.tableName = tableName;
            this.keyName = keyName;
        }

        public String getKeyName() {
            return keyName;
        }

        public String getTableName() {
            return tableName;
        }
    }

}

/*
 * Describes child_percentile_definitions, whose CREATE statement, columns, version 29 and
 * definition-table flag are identical to child_percentile; only the table name differs. It
 * declares its own nested EChildPercentileColumn with the same constants, a separate type from the
 * one in TableDefinitionChildPercentile, so editing either enum leaves the other unchanged.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

/**
 * Uses the default primary key ID and import priority 4.
 */
public class TableDefinitionChildPercentileDefinitions implements ITableDefinition {

    public static final String TABLE_NAME = "child_percentile_definitions";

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
        // As in child_percentile, MONTH precedes GENDER here but follows it in the enum, so
        // getAllColumns positions 3 and 4 are swapped relative to the table.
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

        // Null means no foreign keys; callers must test for null before iterating.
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
        return 29;
    }

    @Override
    public boolean isDefinitionTable() {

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
         * Builds the same ten names as the child_percentile enum, in declaration order.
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

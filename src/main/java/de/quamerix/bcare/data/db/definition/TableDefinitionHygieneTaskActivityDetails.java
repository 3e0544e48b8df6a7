/*
 * Describes the table that holds hygiene-specific details for a task activity, and exposes its
 * CREATE statement, column list, primary key and foreign-key data through the ITableDefinition
 * methods. Each row is keyed by TASK_ACTIVITY_ID, which is both the primary key and a foreign key
 * to task_activity. So an activity has at most one details row, and that row is declared to be
 * deleted with the activity through ON DELETE CASCADE.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionHygieneTaskActivityDetails implements ITableDefinition
{
    public static final String TABLE_NAME     = "hygiene_task_activity_details";


    /**
     * Columns hygiene task activity details table.
     */
    public enum EHygieneTaskActivityDetailsColumn
    {
        /**
         * Enum constant names double as the SQL column names, so renaming a constant renames the
         * column both in the CREATE statement and in getAllColumns.
         */
        TASK_ACTIVITY_ID,
        HYGIENE_TYPE,
        SIZE,
        AMOUNT_1,
        COLOR_1,
        AMOUNT_2,
        COLOR_2,
        PRODUCER,
        PRODUCT,
        SPECIFICS,
        HAIR_WASHED;


        /**
         * Builds a new array of constant names in declaration order on each call; for example,
         * index 0 is "TASK_ACTIVITY_ID" and index 10 is "HAIR_WASHED".
         */
        public static String[] getTableColumnNames()
        {
            final EHygieneTaskActivityDetailsColumn[] columns = EHygieneTaskActivityDetailsColumn.values();
            final String[] aliases = new String[columns.length];
            for (int index = 0; index < columns.length; index++) {
                aliases[index] = columns[index].name();
            }
            return aliases;
        }
    }


    @Override
    public String getTableCreate()
    {
        // Columns are created in a different order than the enum declares them (PRODUCER and
        // PRODUCT come before COLOR_1), so the order from getAllColumns does not match the table's
        // column positions. The referenced column name comes from
        // TableDefinitionTask.ETaskColumn.ID.name(), which is "ID", the same name as
        // task_activity's primary key.
        String create = "CREATE TABLE " + getTableName()
                        + " (" + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " INTEGER PRIMARY KEY"
                        + "," + EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name() + " INTEGER"
                        + "," + EHygieneTaskActivityDetailsColumn.SIZE.name() + " INTEGER"
                        + "," + EHygieneTaskActivityDetailsColumn.PRODUCER.name() + " TEXT"
                        + "," + EHygieneTaskActivityDetailsColumn.PRODUCT.name() + " TEXT"
                        + "," + EHygieneTaskActivityDetailsColumn.COLOR_1.name() + " INTEGER"
                        + "," + EHygieneTaskActivityDetailsColumn.AMOUNT_1.name() + " INTEGER"
                        + "," + EHygieneTaskActivityDetailsColumn.COLOR_2.name() + " INTEGER"
                        + "," + EHygieneTaskActivityDetailsColumn.AMOUNT_2.name() + " INTEGER"
                        + "," + EHygieneTaskActivityDetailsColumn.SPECIFICS.name() + " TEXT"
                        + "," + EHygieneTaskActivityDetailsColumn.HAIR_WASHED.name() + " INTEGER"
                        + ", FOREIGN KEY (" + EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + ") REFERENCES " + TableDefinitionTaskActivity.TABLE_NAME
                        + " (" + TableDefinitionTask.ETaskColumn.ID.name() + ")"
                        + " ON DELETE CASCADE"
                        + ")";
        return create;
    }


    @Override
    public String[] getAllColumns()
    {
        return EHygieneTaskActivityDetailsColumn.getTableColumnNames();
    }


    @Override
    public String getPrimaryKeyName()
    {
        return EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();
    }


    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        List<ForeignKeyData> keyData = new ArrayList<ForeignKeyData>();

        // Each entry pairs the parent table name with the local column that points to it; it
        // mirrors the FOREIGN KEY clause in getTableCreate, so the two must change together.
        keyData.add(new ForeignKeyData(TableDefinitionTaskActivity.TABLE_NAME, EHygieneTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()));

        return keyData;
    }


    @Override
    public String toString()
    {
        // Rebuilds the whole CREATE statement on each call, so the string is long.
        return "[" + "TableName: " + getTableName() + "; Create: " + getTableCreate() + "]";
    }


    @Override
    public int getDatabaseVersion()
    {
        return 26;
    }


    @Override
    public int getImportPriority()
    {
        // Priority 3 is one above task_activity (2), which in turn is above task (1), following
        // the chain of foreign keys from this table upward.
        return 3;
    }


    @Override
    public boolean isDefinitionTable()
    {
        return false;
    }


    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
}

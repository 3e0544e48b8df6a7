/*
 * Describes the table of play-specific details for a task activity, a single ON_HIS_OWN integer
 * per activity. TASK_ACTIVITY_ID is both the primary key and a foreign key to task_activity, which
 * gives at most one row per activity, with deletion of the activity declared to cascade here. The
 * ITableDefinition methods follow the same shape as the hygiene details table, including version
 * 26 and import priority 3.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionPlayTaskActivityDetails implements ITableDefinition
{
    public static final String TABLE_NAME     = "play_task_activity_details";


    /**
     * Columns play task activity details table.
     */
    public enum EPlayTaskActivityDetailsColumn
    {
        TASK_ACTIVITY_ID,
        ON_HIS_OWN;


        /**
         * Returns the constant names in declaration order: {"TASK_ACTIVITY_ID", "ON_HIS_OWN"}.
         */
        public static String[] getTableColumnNames()
        {
            final EPlayTaskActivityDetailsColumn[] columns = EPlayTaskActivityDetailsColumn.values();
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
        // The parent column is named through TableDefinitionTask.ETaskColumn.ID, whose name() is
        // "ID" and matches task_activity's primary key column name. Renaming either enum constant
        // changes this reference.
        String create = "CREATE TABLE " + getTableName()
                        + " (" + EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + " INTEGER PRIMARY KEY"
                        + "," + EPlayTaskActivityDetailsColumn.ON_HIS_OWN.name() + " INTEGER"
                        + ", FOREIGN KEY (" + EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name() + ") REFERENCES " + TableDefinitionTaskActivity.TABLE_NAME
                        + " (" + TableDefinitionTask.ETaskColumn.ID.name() + ")"
                        + " ON DELETE CASCADE"
                        + ")";
        return create;
    }


    @Override
    public String[] getAllColumns()
    {
        return EPlayTaskActivityDetailsColumn.getTableColumnNames();
    }


    @Override
    public String getPrimaryKeyName()
    {
        return EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();
    }


    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        List<ForeignKeyData> keyData = new ArrayList<ForeignKeyData>();

        // Must stay in step with the FOREIGN KEY clause in getTableCreate, since both name
        // task_activity and TASK_ACTIVITY_ID.
        keyData.add(new ForeignKeyData(TableDefinitionTaskActivity.TABLE_NAME, EPlayTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()));

        return keyData;
    }


    @Override
    public String toString()
    {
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

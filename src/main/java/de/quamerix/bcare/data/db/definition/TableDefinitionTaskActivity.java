/*
 * Describes the task_activity table, where each row is one activity of a task with start and end
 * times, the time zone used, a duration and a description. TASK_ID is a foreign key to task.ID
 * with ON DELETE CASCADE. The hygiene and play details tables key their rows on this table's ID,
 * so it sits in the middle of a three-level chain.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionTaskActivity implements ITableDefinition
{
    /**
     * Constant names are the column names. USED_TIMEZONE is fifth here but last in the CREATE
     * statement, so the order from getAllColumns is not the table's column order.
     */
    public enum ETaskActivityColumn
    {
        ID,
        TASK_ID,
        START_TIME,
        END_TIME,
        USED_TIMEZONE,
        DURATION,
        DESCRIPTION;


        public static String[] getTableColumnNames()
        {
            final ETaskActivityColumn[] columns = ETaskActivityColumn.values();
            final String[] aliases = new String[columns.length];
            for (int index = 0; index < columns.length; index++) {
                aliases[index] = columns[index].name();
            }
            return aliases;
        }
    }


    public static final String TABLE_NAME = "task_activity";


    @Override
    public String getTableCreate()
    {
        // The target table and column of the foreign key come from TableDefinitionTask constants,
        // so renaming them there changes this statement too. USED_TIMEZONE is TEXT, while the time
        // and duration columns are INTEGER.
        String create = "CREATE TABLE " + getTableName()
                        + " (" + ETaskActivityColumn.ID.name() + " INTEGER PRIMARY KEY"
                        + "," + ETaskActivityColumn.TASK_ID.name() + " INTEGER"
                        + "," + ETaskActivityColumn.START_TIME.name() + " INTEGER"
                        + "," + ETaskActivityColumn.END_TIME.name() + " INTEGER"
                        + "," + ETaskActivityColumn.DURATION.name() + " INTEGER"
                        + "," + ETaskActivityColumn.DESCRIPTION.name() + " TEXT"
                        + "," + ETaskActivityColumn.USED_TIMEZONE.name() + " TEXT"
                        + ",FOREIGN KEY (" + ETaskActivityColumn.TASK_ID.name() + ") REFERENCES " + TableDefinitionTask.TABLE_NAME + " (" + TableDefinitionTask.ETaskColumn.ID.name() + ")"
                        + " ON DELETE CASCADE"
                        + ")";
        return create;
    }


    @Override
    public String[] getAllColumns()
    {
        return ETaskActivityColumn.getTableColumnNames();
    }


    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        List<ForeignKeyData> keyData = new ArrayList<ForeignKeyData>();

        // Mirrors the FOREIGN KEY clause: parent table task, local column TASK_ID.
        keyData.add(new ForeignKeyData(TableDefinitionTask.TABLE_NAME, ETaskActivityColumn.TASK_ID.name()));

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
        // Priority 2 places this between task (1) and the details tables that reference it (3).
        return 2;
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

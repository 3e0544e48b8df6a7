/*
 * Describes the task_alarms table, which records the task type an alarm row applies to. ALARM_ID
 * is both the primary key and a foreign key to the alarms table. So each alarm has at most one row
 * here, and that row is declared to be deleted along with the alarm through ON DELETE CASCADE.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionTaskAlarms implements ITableDefinition
{
    /**
     * Columns task alarms table.
     */
    public enum ETaskAlarmsColumn
    {
        /**
         * The names double as column names and are returned in this order by getTableColumnNames:
         * {"ALARM_ID", "ALARM_FOR_TASK_TYPE"}.
         */
        ALARM_ID,
        ALARM_FOR_TASK_TYPE;


        public static String[] getTableColumnNames()
        {
            final ETaskAlarmsColumn[] columns = ETaskAlarmsColumn.values();
            final String[] aliases = new String[columns.length];
            for (int index = 0; index < columns.length; index++) {
                aliases[index] = columns[index].name();
            }
            return aliases;
        }
    }


    public static final String TABLE_NAME = "task_alarms";


    @Override
    public String getTableCreate()
    {
        // The parent table is the literal "alarms", and its column comes from
        // TableDefinitionAlarms.EAlarmsColumn.ID.name(). The same literal appears in
        // getForeignKeyData, so the two must change together.
        String create = "CREATE TABLE " + getTableName()
                        + " (" + ETaskAlarmsColumn.ALARM_ID.name() + " INTEGER PRIMARY KEY"
                        + "," + ETaskAlarmsColumn.ALARM_FOR_TASK_TYPE.name() + " INTEGER"
                        + ", FOREIGN KEY (" + ETaskAlarmsColumn.ALARM_ID.name() + ") REFERENCES " + "alarms" + " (" + TableDefinitionAlarms.EAlarmsColumn.ID.name() + ")"
                        + " ON DELETE CASCADE"
                        + ")";
        return create;
    }


    @Override
    public String[] getAllColumns()
    {
        return ETaskAlarmsColumn.getTableColumnNames();
    }


    @Override
    public String getPrimaryKeyName()
    {
        return ETaskAlarmsColumn.ALARM_ID.name();
    }


    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        List<ForeignKeyData> keyData = new ArrayList<ForeignKeyData>();

        keyData.add(new ForeignKeyData("alarms", ETaskAlarmsColumn.ALARM_ID.name()));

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
        // Same priority 2 as task_activity, one above task.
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

/*
 * Describes the task table, which links each task to a child through CHILD_ID and stores its TYPE
 * as an integer. This table's rows are declared to cascade-delete with the referenced child row.
 * Task activity rows point back to the ID column here with their own cascade.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionTask implements ITableDefinition
{
    /**
     * Each constant carries an alias that differs from its column name for ID ("TASK_ID") and TYPE
     * ("TASK_TYPE"). The table itself is created with name(), not with the alias.
     */
    public enum ETaskColumn
    {
        ID("TASK_ID"),
        CHILD_ID("CHILD_ID"),
        TYPE("TASK_TYPE");


        private final String aliasName;


        private ETaskColumn(final String aliasName)
        {
            this.aliasName = aliasName;
        }


        public String getAliasName()
        {
            return aliasName;
        }


        /**
         * Returns name() values, not aliases: {"ID", "CHILD_ID", "TYPE"}.
         */
        public static String[] getTableColumnNames()
        {
            final ETaskColumn[] columns = ETaskColumn.values();
            final String[] aliases = new String[columns.length];
            for (int index = 0; index < columns.length; index++) {
                aliases[index] = columns[index].name();
            }
            return aliases;
        }
    }


    public static final String TABLE_NAME = "task";


    @Override
    public String getTableCreate()
    {
        // The parent table is the literal "child", repeated in getForeignKeyData, so both places
        // must change together. Its column comes from
        // TableDefinitionChilds.EChildColumn.ID.name().
        String create = "CREATE TABLE " + getTableName()
                        + " (" + ETaskColumn.ID.name() + " INTEGER PRIMARY KEY"
                        + "," + ETaskColumn.CHILD_ID.name() + " INTEGER"
                        + "," + ETaskColumn.TYPE.name() + " INTEGER"
                        + ", FOREIGN KEY (" + ETaskColumn.CHILD_ID.name() + ") REFERENCES " + "child" + " (" + TableDefinitionChilds.EChildColumn.ID.name() + ")"
                        + " ON DELETE CASCADE"
                        + ")";
        return create;
    }


    @Override
    public String[] getAllColumns()
    {
        return ETaskColumn.getTableColumnNames();
    }


    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        List<ForeignKeyData> keyData = new ArrayList<ForeignKeyData>();

        keyData.add(new ForeignKeyData("child", ETaskColumn.CHILD_ID.name()));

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
        // The lowest priority among these definitions (task_activity uses 2, the details tables
        // 3), matching its place at the top of their foreign-key chain.
        return 1;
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

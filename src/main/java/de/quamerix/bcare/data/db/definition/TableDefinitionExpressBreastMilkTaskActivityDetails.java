/*
 * Describes express_breast_milk_task_activity_details, a three-column table keyed by
 * TASK_ACTIVITY_ID that references task_activity. The enum gives column names to getAllColumns,
 * getPrimaryKeyName and the CREATE TABLE statement. getForeignKeyData repeats the reference that
 * the statement declares.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionExpressBreastMilkTaskActivityDetails implements ITableDefinition
{
    static public final String TABLE_NAME = "express_breast_milk_task_activity_details";

    /**
     * getTableColumnNames returns {"TASK_ACTIVITY_ID", "TYPE", "AMOUNT"} in declaration order;
     * getTableCreate writes each column separately, so adding a constant means editing it as well.
     */
    static public enum EExpressBreastMilkTaskActivityDetailsColumn
    {
        TASK_ACTIVITY_ID, TYPE, AMOUNT;

        static public String[] getTableColumnNames()
        {
            EExpressBreastMilkTaskActivityDetailsColumn[] values = values();
            String[] names = new String[values.length];

            for (int i = 0; i < values.length; ++i)
            {
                names[i] = values[i].name();
            }

            return names;
        }
    }

    @Override
    public String getTableCreate()
    {
        // @formatter:off
        StringBuilder parts = new StringBuilder();

        // Produces "CREATE TABLE express_breast_milk_task_activity_details (TASK_ACTIVITY_ID
        // INTEGER PRIMARY KEY,TYPE INTEGER,AMOUNT INTEGER, FOREIGN KEY (TASK_ACTIVITY_ID)
        // REFERENCES task_activity (ID) ON DELETE CASCADE)".
        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        // Because it is primary key as well as foreign key, TASK_ACTIVITY_ID allows at most one
        // row here per task_activity row, and the cascade removes that row when its task_activity
        // row is deleted.
        parts.append(EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name()).append(" INTEGER").append(",");
        parts.append(EExpressBreastMilkTaskActivityDetailsColumn.AMOUNT.name()).append(" INTEGER");
        parts.append(", FOREIGN KEY (").append(EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()).append(")");
        parts.append(" REFERENCES ").append("task_activity").append(" (").append(TableDefinitionTask.ETaskColumn.ID.name()).append(")");
        parts.append(" ON DELETE CASCADE)");

        return parts.toString();
        // @formatter:on
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    public String[] getAllColumns()
    {
        return EExpressBreastMilkTaskActivityDetailsColumn.getTableColumnNames();
    }

    @Override
    public String getPrimaryKeyName()
    {
        return EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Builds a new single-entry list on each call; its "task_activity" literal must match the
        // one written in getTableCreate.
        List<ForeignKeyData> datas = new ArrayList<ForeignKeyData>();

        datas.add(new ForeignKeyData("task_activity", EExpressBreastMilkTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()));

        return datas;
    }

    public String toString()
    {
        return "[TableName: " + getTableName() + "; Create: " + getTableCreate() + "]";
    }

    public int getDatabaseVersion()
    {
        return 26;
    }

    @Override
    public boolean isDefinitionTable()
    {
        return false;
    }

    @Override
    public int getImportPriority()
    {
        return 3;
    }
}

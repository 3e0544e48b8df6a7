/*
 * Describes the feed_task_activity_details table, which holds at most one details row per
 * task_activity row. The enum supplies column names to getAllColumns, getPrimaryKeyName and
 * getTableCreate. The "task_activity" table name is a literal in both the FOREIGN KEY clause and
 * getForeignKeyData, so the two must be changed together.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionEatTaskActivityDetails implements ITableDefinition
{
    static public final String TABLE_NAME = "feed_task_activity_details";

    /**
     * Constant order is the order of getAllColumns' result; getTableCreate lists the columns by
     * hand, so a new constant needs a line there too.
     */
    static public enum EEatTaskActivityDetailsColumn
    {
        TASK_ACTIVITY_ID, TYPE, AMOUNT, FOOD_TYPE, CONTENT_COMPANY, BOTTLE_CONTENT_BREAST_MILK;

        static public String[] getTableColumnNames()
        {
            EEatTaskActivityDetailsColumn[] values = values();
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
//        @formatter:off
        StringBuilder parts = new StringBuilder();

        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        // TASK_ACTIVITY_ID is both primary key and foreign key, so each task_activity row can
        // match at most one row here.
        parts.append(EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EEatTaskActivityDetailsColumn.TYPE.name()).append(" INTEGER").append(",");
        parts.append(EEatTaskActivityDetailsColumn.AMOUNT.name()).append(" INTEGER").append(",");
        parts.append(EEatTaskActivityDetailsColumn.FOOD_TYPE.name()).append(" TEXT").append(", ");
        parts.append(EEatTaskActivityDetailsColumn.CONTENT_COMPANY.name()).append(" TEXT").append(",");
        parts.append(EEatTaskActivityDetailsColumn.BOTTLE_CONTENT_BREAST_MILK.name()).append(" INTEGER");
        // Appends ", FOREIGN KEY (TASK_ACTIVITY_ID) REFERENCES task_activity (ID) ON DELETE
        // CASCADE)", and the column list is only closed by this clause's final parenthesis. Under
        // ON DELETE CASCADE, deleting the referenced task_activity row also deletes the matching
        // details row.
        parts.append(", FOREIGN KEY (").append(EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()).append(")");
        parts.append(" REFERENCES ").append("task_activity").append(" (").append(TableDefinitionTask.ETaskColumn.ID.name()).append(")");
        parts.append(" ON DELETE CASCADE)");

        return parts.toString();
//      @formatter:on
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    public String[] getAllColumns()
    {
        return EEatTaskActivityDetailsColumn.getTableColumnNames();
    }

    @Override
    public String getPrimaryKeyName()
    {
        return EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Builds a new list on each call, holding one entry that mirrors the FOREIGN KEY clause of
        // getTableCreate.
        List<ForeignKeyData> datas = new ArrayList<ForeignKeyData>();

        datas.add(new ForeignKeyData("task_activity", EEatTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()));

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
        // Constant import priority 3, the same value the other task-activity details tables
        // return.
        return 3;
    }
}

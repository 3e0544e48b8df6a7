/*
 * Describes health_task_activity_details, which keeps at most one details row per task_activity
 * row, with columns such as TEMPERATURE, PRODUCER and AMOUNT. The enum supplies names to
 * getAllColumns, getPrimaryKeyName and getTableCreate. The reference to task_activity is written
 * twice, in the FOREIGN KEY clause and in getForeignKeyData, so both must change together.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.ArrayList;
import java.util.List;

public class TableDefinitionHealthTaskActivityDetails implements ITableDefinition
{
    static public final String TABLE_NAME = "health_task_activity_details";

    /**
     * Eight constants; getTableColumnNames returns them in this order, TASK_ACTIVITY_ID first and
     * BUMPY last.
     */
    static public enum EHealthTaskActivityDetailsColumn
    {
        TASK_ACTIVITY_ID, HEALTH_TYPE, SPECIFIC_TYPE, TEMPERATURE, PRODUCER, PRODUCT, AMOUNT, BUMPY;

        static public String[] getTableColumnNames()
        {
            EHealthTaskActivityDetailsColumn[] values = values();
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

        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        // TEMPERATURE and AMOUNT are FLOAT, PRODUCER and PRODUCT are TEXT and the rest INTEGER;
        // each type is written here rather than taken from the enum, so enum and SQL must be
        // edited together.
        parts.append(EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name()).append(" INTEGER").append(", ");
        parts.append(EHealthTaskActivityDetailsColumn.SPECIFIC_TYPE.name()).append(" INTEGER").append(", ");
        parts.append(EHealthTaskActivityDetailsColumn.TEMPERATURE.name()).append(" FLOAT").append(", ");
        parts.append(EHealthTaskActivityDetailsColumn.PRODUCER.name()).append(" TEXT").append(", ");
        parts.append(EHealthTaskActivityDetailsColumn.PRODUCT.name()).append(" TEXT").append(", ");
        parts.append(EHealthTaskActivityDetailsColumn.AMOUNT.name()).append(" FLOAT").append(", ");
        parts.append(EHealthTaskActivityDetailsColumn.BUMPY.name()).append(" INTEGER");

        // Carries on the open column list: ", FOREIGN KEY (TASK_ACTIVITY_ID) REFERENCES
        // task_activity (ID) ON DELETE CASCADE)" closes the statement, so deleting a task_activity
        // row also deletes its details row.
        parts.append(", FOREIGN KEY (").append(EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()).append(")");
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
        return EHealthTaskActivityDetailsColumn.getTableColumnNames();
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Builds a new one-entry list per call, matching the FOREIGN KEY clause in getTableCreate.
        List<ForeignKeyData> datas = new ArrayList<ForeignKeyData>();

        datas.add(new ForeignKeyData("task_activity", EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name()));

        return datas;
    }

    @Override
    public String getPrimaryKeyName()
    {
        // The primary key is the foreign key column itself, which keeps this table at most
        // one-to-one with task_activity.
        return EHealthTaskActivityDetailsColumn.TASK_ACTIVITY_ID.name();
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

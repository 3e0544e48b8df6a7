/*
 * Describes the health_product table, with ID, NAME and TYPE columns and no foreign keys;
 * getAllColumns and getTableCreate both take column names from EHealthProductColumn, but the SQL
 * writes each column and type separately.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

public class TableDefinitionHealthProduct implements ITableDefinition
{
    static public final String TABLE_NAME = "health_product";

    /**
     * getTableColumnNames yields {"ID", "NAME", "TYPE"} in declaration order.
     */
    static public enum EHealthProductColumn
    {
        ID, NAME, TYPE;

        static public String[] getTableColumnNames()
        {
            EHealthProductColumn[] values = values();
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

        // Produces "CREATE TABLE health_product (ID INTEGER PRIMARY KEY,NAME INTEGER, TYPE
        // INTEGER)"; every column but the last is followed by a comma, so a column added at the
        // end needs a comma placed before it.
        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        parts.append(EHealthProductColumn.ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EHealthProductColumn.NAME.name()).append(" INTEGER").append(", ");
        parts.append(EHealthProductColumn.TYPE.name()).append(" INTEGER");
        parts.append(")");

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
        return EHealthProductColumn.getTableColumnNames();
    }

    public String toString()
    {
        // Goes through getTableCreate, so the statement is built anew on every call.
        return "[TableName: " + getTableName() + "; Create: " + getTableCreate() + "]";
    }

    public int getDatabaseVersion()
    {
        return 40;
    }

    @Override
    public boolean isDefinitionTable()
    {
        return false;
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Returns null rather than an empty list, as nothing is referenced.
        return null;
    }
}

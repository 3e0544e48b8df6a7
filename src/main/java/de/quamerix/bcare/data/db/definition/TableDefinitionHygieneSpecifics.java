/*
 * Describes the hygiene_specifics table, with ID, NAME and TYPE columns and no foreign keys; the
 * column enum supplies names both to getAllColumns and to the hand-written CREATE TABLE statement.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

/**
 * Database table definition<br>
 * Contains hygiene type specific definitions.
 */
public class TableDefinitionHygieneSpecifics implements ITableDefinition
{
    static public String TABLE_NAME = "hygiene_specifics";

    /**
     * Declaration order gives getAllColumns {"ID", "NAME", "TYPE"}.
     */
    static public enum EHygieneSpecificsColumn
    {
        ID, NAME, TYPE;

        static public String[] getTableColumnNames()
        {
            EHygieneSpecificsColumn[] values = values();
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

        // Yields "CREATE TABLE hygiene_specifics (ID INTEGER PRIMARY KEY,NAME INTEGER, TYPE
        // INTEGER)"; the name is read through getTableName, so the statement uses whatever
        // TABLE_NAME holds when this is called.
        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        parts.append(EHygieneSpecificsColumn.ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EHygieneSpecificsColumn.NAME.name()).append(" INTEGER").append(", ");
        parts.append(EHygieneSpecificsColumn.TYPE.name()).append(" INTEGER");
        parts.append(")");

        return parts.toString();
        // @formatter:on
    }

    @Override
    public String[] getAllColumns()
    {
        return EHygieneSpecificsColumn.getTableColumnNames();
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    public String toString()
    {
        // Calls getTableCreate, so the SQL is built again on every call.
        return "[TableName: " + getTableName() + "; Create: " + getTableCreate() + "]";
    }

    public int getDatabaseVersion()
    {
        // Constant version 39.
        return 39;
    }

    @Override
    public boolean isDefinitionTable()
    {
        return false;
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Returns null rather than an empty list, because this table references no other table.
        return null;
    }
}

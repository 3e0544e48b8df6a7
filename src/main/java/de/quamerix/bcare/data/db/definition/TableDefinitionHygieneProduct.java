/*
 * Describes the hygiene_product table, with ID, NAME and TYPE columns and no foreign keys;
 * EHygieneProductColumn feeds both getAllColumns and the CREATE TABLE text, which spells out each
 * column and its type.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

public class TableDefinitionHygieneProduct implements ITableDefinition
{
    static public final String TABLE_NAME = "hygiene_product";

    /**
     * getTableColumnNames returns the names in declaration order: ID, NAME, TYPE.
     */
    static public enum EHygieneProductColumn
    {
        ID, NAME, TYPE;

        static public String[] getTableColumnNames()
        {
            EHygieneProductColumn[] values = values();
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

        // Produces "CREATE TABLE hygiene_product (ID INTEGER PRIMARY KEY,NAME INTEGER, TYPE
        // INTEGER)"; column types live only here, so changing a column means editing both the enum
        // and these lines.
        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        parts.append(EHygieneProductColumn.ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EHygieneProductColumn.NAME.name()).append(" INTEGER").append(", ");
        parts.append(EHygieneProductColumn.TYPE.name()).append(" INTEGER");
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
        return EHygieneProductColumn.getTableColumnNames();
    }

    public String toString()
    {
        // Relies on getTableCreate, so the statement is rebuilt on each call.
        return "[TableName: " + getTableName() + "; Create: " + getTableCreate() + "]";
    }

    public int getDatabaseVersion()
    {
        // Constant version 32.
        return 32;
    }

    @Override
    public boolean isDefinitionTable()
    {
        return false;
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Returns null, not an empty list, since the table has no foreign keys.
        return null;
    }
}

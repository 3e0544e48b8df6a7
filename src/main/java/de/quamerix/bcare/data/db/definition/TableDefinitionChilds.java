/*
 * Describes the child table for the database layer: TABLE_NAME, the EChildColumn enum and
 * getTableCreate together give the table's name, its column list and its CREATE TABLE statement.
 * Column names come from the enum constants' name(), so getAllColumns and the SQL use one
 * spelling, but the SQL writes each column out by hand. The table declares no foreign keys.
 */
package de.quamerix.bcare.data.db.definition;

import java.util.List;

public class TableDefinitionChilds implements ITableDefinition
{
    static public final String TABLE_NAME = "child";

    /**
     * getTableColumnNames returns the constants in declaration order, e.g. ID first and
     * PROFIL_IMAGE eighth; renaming a constant also renames its column in the generated SQL.
     */
    static public enum EChildColumn
    {
        ID, NAME, FIRST_NAME, BIRTHDAY_YEAR, BIRTHDAY_MONTH, BIRTHDAY_DAY, GENDER, PROFIL_IMAGE;

        static public String[] getTableColumnNames()
        {
            EChildColumn[] values = values();
            String[] names = new String[values.length];

            for (int i = 0; i < values.length; ++i)
            {
                names[i] = values[i].name();
            }

            return names;
        }
    }

    public String getTableCreate()
    {
        // @formatter:off
        StringBuilder parts = new StringBuilder();

        // Produces "CREATE TABLE child (ID INTEGER PRIMARY KEY,NAME TEXT,...,PROFIL_IMAGE TEXT);",
        // with a comma after every column but the last; a new enum constant needs its own line
        // here, because this method does not loop over the enum.
        parts.append("CREATE TABLE ");
        parts.append(getTableName());
        parts.append(" (");
        parts.append(EChildColumn.ID.name()).append(" INTEGER PRIMARY KEY").append(",");
        parts.append(EChildColumn.NAME.name()).append(" TEXT").append(",");
        parts.append(EChildColumn.FIRST_NAME.name()).append(" TEXT").append(",");
        parts.append(EChildColumn.BIRTHDAY_YEAR.name()).append(" INTEGER").append(",");
        parts.append(EChildColumn.BIRTHDAY_MONTH.name()).append(" INTEGER").append(",");
        parts.append(EChildColumn.BIRTHDAY_DAY.name()).append(" INTEGER").append(",");
        parts.append(EChildColumn.GENDER.name()).append(" INTEGER").append(",");
        parts.append(EChildColumn.PROFIL_IMAGE.name()).append(" TEXT");
        parts.append(");");

        return parts.toString();
        // @formatter:on
    }

    public String getTableName()
    {
        return TABLE_NAME;
    }

    public String[] getAllColumns()
    {
        return EChildColumn.getTableColumnNames();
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
        return 0;
    }

    @Override
    public List<ForeignKeyData> getForeignKeyData()
    {
        // Returns null rather than an empty list, since this table has no foreign keys.
        return null;
    }
}

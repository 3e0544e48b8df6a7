package de.quamerix.bcare.services.importstrategies;

import android.content.ContentValues;
import android.content.Context;

import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.model.ImportRow;

import java.util.Set;

/**
 * Default implementation of {@link IImportStrategy}.
 */
public class DefaultTableImportStrategy implements IImportStrategy {


    // +++ Members +++

    private final ITableDefinition tableDefinition;


    // +++ Constructors +++

    /**
     * Constructor for {@link de.quamerix.bcare.services.importstrategies.DefaultTableImportStrategy}.
     *
     * @param tableDefinition definition of the table for which this implementation will be used
     */
    public DefaultTableImportStrategy(ITableDefinition tableDefinition) {
        this.tableDefinition = tableDefinition;
    }


    // +++ Public methods +++

    @Override
    public ContentValues getContentValuesForRow(ImportRow importRow, Set<String> allowedColumns, Context context) {

        ContentValues contentValues = new ContentValues();
        // Iterates the allowed names, not the row's columns; null values are not stored.
        for (String column : allowedColumns) {
            setContentValue(contentValues, column, importRow.getColumnValue(column));
        }
        return contentValues;
    }

    @Override
    public String getTablename() {
        return tableDefinition.getTableName();
    }


    // +++ Helper methods +++

    /**
     * Puts the value if it is a {@link Long}, {@link Double} or {@link String}; other values are ignored.
     */
    public static void setContentValue(ContentValues contentValues, String column, Object value) {
        // Integer, Boolean and other types are not stored. An Integer reaches this overload
        // whenever its static type is Object.
        if (value != null) {
            if (value instanceof Long) {
                contentValues.put(column, (Long) value);
            } else if (value instanceof Double) {
                contentValues.put(column, (Double) value);
            } else if (value instanceof String) {
                contentValues.put(column, (String) value);
            }
        }
    }

    /**
     * Chosen at compile time for arguments typed Integer; the value is widened to Long so it gets
     * stored.
     */
    protected void setContentValue(ContentValues contentValues, String column, Integer value) {
        if (value != null) {
            contentValues.put(column, Long.valueOf(value));
        }
    }


    // +++ Overwritten methods from IImportStrategy +++

    @Override
    public String getRenamedTablename() {
        // Empty: this strategy gives no new table name.
        return "";
    }
}

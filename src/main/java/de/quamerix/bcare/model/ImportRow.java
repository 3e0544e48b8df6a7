package de.quamerix.bcare.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This object holds information about a single database import row. It
 * implements from given import file all column data.
 * 
 * <b>Notes:</b> The import file does not need all columns, just the columns may
 * be filled with values for creating the insert SQL statement.
 * 
 */
public class ImportRow {

    /** holds all columns with value (row). */
    private final Map<String, Object> columnValues = new LinkedHashMap<String, Object>();

    /**
     * Add a new row / value pair for this table. Duplicate entries will
     * override the old value.
     * 
     * @param column
     *            the column for the key
     * @param value
     *            the value from the column
     */
    public void addNewColumnValue(String column, Object value) {

        // Column names are stored in upper case, so "Name" and "NAME" share one entry and the
        // later value wins. A null column or value is dropped, so no stored value is ever null.
        if (column != null && value != null) {
            columnValues.put(column.toUpperCase(), value);
        }
    }

    /**
     * Get the value for the given column.
     * 
     * @param column
     *            the column for getting the value
     * @return
     */
    public Object getColumnValue(String column) {

        Object columnValue = null;

        if (column != null) {
            // The key is upper-cased here too, so any letter case finds the entry; a null or
            // unknown column gives null.
            columnValue = columnValues.get(column.toUpperCase());
        }

        return columnValue;
    }

    /**
     * Get a list with all columns from this row.
     * 
     * @return
     */
    public Set<String> getColumns() {
        // This is the live key set in first-insertion order, with upper-cased names; removing a
        // key from it removes that column from the row.
        return columnValues.keySet();
    }

    /**
     * Check import data contains given column.
     * 
     * @param column
     *            the column to test
     * @return true, if the given column was imported in the data set
     */
    public boolean containsColumn(String column) {
        return column != null && columnValues.containsKey(column.toUpperCase());
    }

    /**
     * Get the column count for this import row (similar to getRowCount() from
     * import table).
     * 
     * @return
     */
    public int getColumnCount() {
        return columnValues.size();
    }

    /**
     * Use the hash code from value map.
     */
    @Override
    public int hashCode() {
        // Rows with the same column and value pairs get the same hash code, whatever case was used
        // when adding.
        return columnValues.hashCode();
    }

    /**
     * Just call the toString() method from the map holding the values.
     */
    @Override
    public String toString() {
        return columnValues.toString();
    }
}

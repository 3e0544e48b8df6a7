package de.quamerix.bcare.model;

import de.quamerix.bcare.data.db.definition.ITableDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This object holds information about a single database import table. It
 * implements from given import file all table header and row data. Row data is
 * a List with ImportRow.
 * 
 */
public class ImportTable implements Comparable<ImportTable> {

    /** holds a list of ImportRow. */
    private final List<ImportRow> rows = new ArrayList<ImportRow>();

    /** holds import information about table name and more. */
    private ITableDefinition tableDefinition;

    /**
     * Constructor.
     * 
     * @param tableDefinition
     *            holds import information about table name and more
     */
    public ImportTable(ITableDefinition tableDefinition) {

        // Passing null leaves tableDefinition null; compareTo and toString read it, so they need a
        // definition.
        if (tableDefinition != null) {
            this.tableDefinition = tableDefinition;
        }
    }

    /**
     * Get the table definition for this import table.
     * 
     * @return
     */
    public ITableDefinition getTableDefinition() {
        return this.tableDefinition;
    }

    /**
     * Add a new row for this table.
     * 
     * @param tableRow
     *            the payload row with all column values
     */
    public void addNewColumnValue(ImportRow tableRow) {

        if (tableRow != null) {
            // Rows keep the order in which they are added; null rows are ignored.
            rows.add(tableRow);
        }
    }

    /**
     * Get the list with all held ImportRow objects from this object.
     * 
     * @return
     */
    public List<ImportRow> getRows() {
        // Returns the backing list, so rows added through it skip the null check in
        // addNewColumnValue.
        return this.rows;
    }

    /**
     * Get the row count for this table.
     * 
     * @return
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * ImportTable objects are ordered ascending by their import priority value.
     */
    @Override
    public int compareTo(ImportTable importTable) {
        // Tables sort ascending by import priority, so the lowest value comes first. Example:
        // priorities 3, 1, 2 sort as 1, 2, 3. Integer.compareTo avoids the overflow that
        // subtraction could cause.
        return Integer.valueOf(getTableDefinition().getImportPriority()).compareTo(
            Integer.valueOf(importTable.getTableDefinition().getImportPriority()));
    }

    /**
     * Print out the content of the object.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("[");
        builder.append("Table: ");
        builder.append(this.tableDefinition.getTableName());
        builder.append("; ");
        builder.append("Importpriority: ");
        builder.append(this.tableDefinition.getImportPriority());
        builder.append("; ");
        builder.append("PrimaryKey: ");
        builder.append(this.tableDefinition.getPrimaryKeyName());
        builder.append("; ");
        builder.append("Rowcount:");
        builder.append(this.rows.size());
        builder.append("]");

        return builder.toString();
    }
}

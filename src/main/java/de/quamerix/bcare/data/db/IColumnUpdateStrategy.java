package de.quamerix.bcare.data.db;

/**
 * Moves the value of an old column into a new column while a table is rebuilt during an upgrade.
 * It is called once per row with the value of the old column.
 */
public interface IColumnUpdateStrategy {

    /**
     * @param columnData the value of the old column
     * @return the value for the new column, or null if nothing is to be written
     */
    ColumnData performUpdate(ColumnData columnData);

    String getNewColumnName();

    String getOldColumnName();
}

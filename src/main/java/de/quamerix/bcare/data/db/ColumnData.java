package de.quamerix.bcare.data.db;

/**
 * A single column value with its cursor type (Cursor.FIELD_TYPE_*): Long for INTEGER, Double for
 * FLOAT, String for STRING, byte[] for BLOB, null for NULL.
 */
public class ColumnData {

    private final Object value;

    private final int type;

    public ColumnData(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}

/*
 * Holds the database file name, schema version and row id column names shared by the database
 * code.
 */
package de.quamerix.bcare.data.db;

public interface DBConstants {

    static final String DATABASE_NAME = "bcare.db";
    static final int DATABASE_VERSION = 42;

    static final String TABLE_COLUMN_ROW_NAME = "rowid";
    static final String TABLE_COLUMN_ROW_ID_NAME = "ID";

}

/*
 * Carries the table name and column values for one insert or update, plus an optional where clause
 * with its parameters. The where fields stay null unless set, as for insert payloads.
 */
package de.quamerix.bcare.services.daos.model;

import android.content.ContentValues;

public class DMLData {

    private final String tableName;
    private final ContentValues contentValues;
    private String whereClause;
    private String[] whereParameter;

    public DMLData(String tableName, ContentValues contentValues) {
        this.tableName = tableName;
        this.contentValues = contentValues;
    }

    public String getTableName() {
        return tableName;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public String getWhereClause() {
        return whereClause;
    }

    /**
     * The parameters replace the "?" marks of the where clause in order, so their count must
     * match.
     */
    public void setWhereParameter(String[] whereParameter) {
        this.whereParameter = whereParameter;
    }

    public String[] getWhereParameter() {
        return whereParameter;
    }
}

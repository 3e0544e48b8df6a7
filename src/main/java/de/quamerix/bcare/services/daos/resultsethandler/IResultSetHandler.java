/*
 * Converts a database cursor into one result of type T.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

public interface IResultSetHandler<T> {
    T getData(Cursor cursor);
}

package de.quamerix.bcare.data.db;

import java.util.List;

/**
 * The column update strategies of one database version, applied by the database helper while it
 * upgrades an older database.
 */
public interface IDBVersionUpdateStrategies {

    List<IColumnUpdateStrategy> getUpdateStrategies();
}

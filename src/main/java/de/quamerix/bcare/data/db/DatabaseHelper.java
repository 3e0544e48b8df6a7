/*
 * Opens the app's SQLite database through one shared helper and keeps its schema in step with an
 * ordered list of table definitions. On first creation every table is created in list order, and
 * only then is each one passed to the seeder dispatch. On an upgrade, tables missing from
 * sqlite_master are created and seeded. Tables whose column names differ from their definition are
 * rebuilt by renaming, recreating and copying rows, and the column update strategies of the
 * versions in between are applied along the way. ColumnData carries each cell's value and cursor
 * type from readColumn through the strategies to putColumn. After an upgrade the database is
 * exported through the backup service, and foreign keys are switched on in onOpen.
 */
package de.quamerix.bcare.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.quamerix.bcare.data.db.defaultvalues.CheckupAlarmDefinitions;
import de.quamerix.bcare.data.db.defaultvalues.DefaultBottleContentDefinitions;
import de.quamerix.bcare.data.db.defaultvalues.DefaultChildDairyEvents;
import de.quamerix.bcare.data.db.defaultvalues.DefaultHygieneSpecifics;
import de.quamerix.bcare.data.db.defaultvalues.PercentileDefinitions;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionAlarms;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarmDate;
import de.quamerix.bcare.data.db.definition.TableDefinitionCheckupAlarms;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEventTypes;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryEvents;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiaryFiles;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentile;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions;
import de.quamerix.bcare.data.db.definition.TableDefinitionChilds;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodProducer;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthProducer;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthProduct;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneProducer;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneProduct;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneSpecifics;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskAlarms;
import de.quamerix.bcare.services.ServiceBackup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates, upgrades and opens the app database. One instance per application.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements DBConstants {

    /** All tables of the database, parents before the tables that reference them. */
    private static final List<ITableDefinition> TABLE_DEFINITIONS = Collections.unmodifiableList(Arrays.asList(
            new TableDefinitionChilds(),
            new TableDefinitionAlarms(),
            new TableDefinitionTask(),
            new TableDefinitionChildDiary(),
            new TableDefinitionTaskActivity(),
            new TableDefinitionTaskAlarms(),
            new TableDefinitionCheckupAlarms(),
            new TableDefinitionChildDiaryEvents(),
            new TableDefinitionChildDiaryFiles(),
            new TableDefinitionEatTaskActivityDetails(),
            new TableDefinitionExpressBreastMilkTaskActivityDetails(),
            new TableDefinitionHygieneTaskActivityDetails(),
            new TableDefinitionHealthTaskActivityDetails(),
            new TableDefinitionPlayTaskActivityDetails(),
            new TableDefinitionFoodType(),
            new TableDefinitionFoodProducer(),
            new TableDefinitionHygieneProducer(),
            new TableDefinitionHygieneProduct(),
            new TableDefinitionHygieneSpecifics(),
            new TableDefinitionHealthProducer(),
            new TableDefinitionHealthProduct(),
            new TableDefinitionChildDiaryEventTypes(),
            new TableDefinitionCheckupAlarmDate(),
            new TableDefinitionChildPercentileDefinitions(),
            new TableDefinitionChildPercentile()));

    /**
     * Created by the first getInstance call and kept for the life of the process; it is read and
     * written only inside the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    /** The application context. */
    private final Context context;

    private DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares DATABASE_VERSION with the stored version to choose between
        // onCreate and onUpgrade; the null cursor factory means default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Get the helper of the application the given context belongs to.
     *
     * @param context any context of the application
     * @return the helper
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The application context is kept so the static instance does not hold a short-lived
        // context; once the instance exists, the context of later calls is not used.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        if (instance == null) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    /**
     * Closes the open database; the next get*Database() call opens it again.
     */
    public void closeDatabase() {
        // Delegates to SQLiteOpenHelper.close.
        close();
    }

    /**
     * The list is unmodifiable because its order is the creation order used by onCreate and
     * onUpgrade.
     */
    public static List<ITableDefinition> getRegisteredTableDefinitions() {
        return TABLE_DEFINITIONS;
    }

    /**
     * @return all table definitions by their upper-case table name
     */
    public static Map<String, ITableDefinition> getRegisteredTableDefinitionsAsMap() {
        // LinkedHashMap keeps the list order; callers must upper-case their key to find a table,
        // and a later definition with the same upper-cased name would replace an earlier one.
        Map<String, ITableDefinition> definitions = new LinkedHashMap<String, ITableDefinition>();

        for (ITableDefinition definition : TABLE_DEFINITIONS) {
            definitions.put(definition.getTableName().toUpperCase(), definition);
        }
        return definitions;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table exists before any seeder runs, so a seeder may rely on other tables.
        for (ITableDefinition definition : TABLE_DEFINITIONS) {
            db.execSQL(definition.getTableCreate());
        }
        for (ITableDefinition definition : TABLE_DEFINITIONS) {
            insertDefaultValues(db, definition.getTableName());
        }
    }

    /**
     * Creates the missing tables with their default values, rebuilds the tables whose columns
     * differ (applying the update strategies of the versions in between) and writes an automatic
     * backup.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Maps a target version to its strategies; only version 28 is registered here.
        Map<Integer, IDBVersionUpdateStrategies> versionStrategies = new LinkedHashMap<Integer, IDBVersionUpdateStrategies>();
        versionStrategies.put(28, new UpdateStrategiesFor28(context));

        List<IColumnUpdateStrategy> strategies = new ArrayList<IColumnUpdateStrategy>();
        for (Map.Entry<Integer, IDBVersionUpdateStrategies> entry : versionStrategies.entrySet()) {
            // A version's strategies apply when it lies in (oldVersion, newVersion]: upgrading 27
            // to 29 includes 28, while 28 to 29 skips it because that data is already converted.
            if (oldVersion < entry.getKey() && entry.getKey() <= newVersion) {
                strategies.addAll(entry.getValue().getUpdateStrategies());
            }
        }

        // Keeps the REFERENCES clauses of other tables on the original name while a table is renamed.
        db.execSQL("PRAGMA legacy_alter_table=ON");
        // Remembers tables created during this upgrade, so the food types are not seeded twice
        // below.
        Set<String> createdTables = new HashSet<String>();
        for (ITableDefinition definition : TABLE_DEFINITIONS) {
            String tableName = definition.getTableName();

            // A count of zero means the table does not exist yet, so it is created and seeded like
            // on a fresh install.
            if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{tableName}) == 0) {
                db.execSQL(definition.getTableCreate());
                insertDefaultValues(db, tableName);
                createdTables.add(tableName);
            } else if (!getColumns(db, tableName).equals(toUpperCase(definition.getAllColumns()))) {
                // Only column names are compared, ignoring case and order, so a changed type or
                // constraint alone does not trigger a rebuild.
                rebuildTable(db, definition, strategies);
            }
        }
        // Restores the normal rename behaviour once every rebuild is done.
        db.execSQL("PRAGMA legacy_alter_table=OFF");

        // The converted FOOD_TYPE texts of version 28 refer to the seeded bottle food types.
        if (oldVersion < 28 && !createdTables.contains(TableDefinitionFoodType.TABLE_NAME)) {
            // An existing FOOD_TYPE table upgraded from below 28 gets its bottle food types here;
            // a table created above was already seeded by insertDefaultValues.
            DefaultBottleContentDefinitions.insertDefaultBottleFoodTypes(db, context);
        }

        // Runs after all tables are in the new layout, and the backup is tagged with the new
        // version.
        ServiceBackup.exportDatabase(db, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The base class work runs before the foreign keys are switched on.
        super.onOpen(db);
        // Turned on after onCreate/onUpgrade, so a rebuild during an upgrade cascades nothing.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Runs the seeder of the given (new and empty) table, if it has one.
     */
    private void insertDefaultValues(SQLiteDatabase db, String tableName) {
        // Called only for tables that were just created; tables without a matching branch stay
        // empty.
        if (TableDefinitionCheckupAlarmDate.TABLE_NAME.equals(tableName)) {
            CheckupAlarmDefinitions.insertCheckupAlarmDates(db);
        } else if (TableDefinitionChildPercentileDefinitions.TABLE_NAME.equals(tableName)) {
            PercentileDefinitions.insertPercentileDefinitions(db);
        } else if (TableDefinitionChildDiaryEventTypes.TABLE_NAME.equals(tableName)) {
            DefaultChildDairyEvents.insertDefaultChildDairyEvents(db, context);
        } else if (TableDefinitionHygieneSpecifics.TABLE_NAME.equals(tableName)) {
            DefaultHygieneSpecifics.insertDefaultValues(db, context);
        } else if (TableDefinitionFoodType.TABLE_NAME.equals(tableName)) {
            DefaultBottleContentDefinitions.insertDefaultBottleFoodTypes(db, context);
        }
    }

    /**
     * Recreates the table from its definition and copies its rows. Old columns go to the same-named
     * column or through a matching update strategy; other old columns are dropped.
     */
    private static void rebuildTable(SQLiteDatabase db, ITableDefinition definition, List<IColumnUpdateStrategy> strategies) {
        String tableName = definition.getTableName();
        String oldTableName = tableName + "_old";
        Set<String> newColumns = toUpperCase(definition.getAllColumns());

        // The rename frees the original name for the new table; with legacy_alter_table on, the
        // references in other tables keep the original name and so point at the new table.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTableName);
        db.execSQL(definition.getTableCreate());

        // Selects all columns and rows of the old table; the rows are copied one at a time.
        Cursor cursor = db.query(oldTableName, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();

                // Each old column is matched against the new layout, first directly and then
                // through the strategies.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i).toUpperCase();
                    ColumnData data = readColumn(cursor, i);

                    // A column that still exists is copied with its stored type; for example, old
                    // ID and NAME go straight into the new ID and NAME.
                    if (newColumns.contains(column)) {
                        putColumn(values, column, data);
                    }
                    for (IColumnUpdateStrategy strategy : strategies) {
                        // The match on the old name ignores case, and a strategy is used only if
                        // its target column exists in the rebuilt table; because it runs after the
                        // direct copy, its result overwrites a copied value of the same column.
                        if (strategy.getOldColumnName().equalsIgnoreCase(column)
                                && newColumns.contains(strategy.getNewColumnName().toUpperCase())) {
                            ColumnData result = strategy.performUpdate(data);

                            // With a null result or null value nothing is written, so the target
                            // keeps any directly copied value or else gets the table's default.
                            if (result != null && result.getValue() != null) {
                                putColumn(values, strategy.getNewColumnName(), result);
                            }
                        }
                    }
                }
                // SQLiteDatabase.insert returns -1 rather than throwing when a row cannot be
                // inserted, so such a row is not copied.
                db.insert(tableName, null, values);
            }
        } finally {
            // The cursor is closed even when an insert throws.
            cursor.close();
        }
        // Dropped only after every row is copied; foreign keys are still off during the upgrade,
        // so no deletes cascade.
        db.execSQL("DROP TABLE " + oldTableName);
    }

    private static Set<String> getColumns(SQLiteDatabase db, String tableName) {
        // The limit "0" returns no rows; only the cursor's column names are needed.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null, "0");
        try {
            return toUpperCase(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }

    /**
     * Names that differ only in case collapse into one entry.
     */
    private static Set<String> toUpperCase(String[] names) {
        Set<String> result = new HashSet<String>();

        for (String name : names) {
            result.add(name.toUpperCase());
        }
        return result;
    }

    /**
     * Reads the cell by its stored type so the value keeps its storage class through the copy; the
     * default branch yields a null value with FIELD_TYPE_NULL.
     */
    private static ColumnData readColumn(Cursor cursor, int index) {
        int type = cursor.getType(index);

        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                return new ColumnData(cursor.getLong(index), type);
            case Cursor.FIELD_TYPE_FLOAT:
                return new ColumnData(cursor.getDouble(index), type);
            case Cursor.FIELD_TYPE_STRING:
                return new ColumnData(cursor.getString(index), type);
            case Cursor.FIELD_TYPE_BLOB:
                return new ColumnData(cursor.getBlob(index), type);
            default:
                return new ColumnData(null, Cursor.FIELD_TYPE_NULL);
        }
    }

    /**
     * Writes a value according to its recorded type; for example, a strategy returning Integer 3
     * as INTEGER is stored as long 3, and a STRING or any other type is written through toString.
     */
    private static void putColumn(ContentValues values, String column, ColumnData data) {
        Object value = data.getValue();

        if (value == null) {
            values.putNull(column);
        } else if (data.getType() == Cursor.FIELD_TYPE_INTEGER) {
            // Casting to Number lets a strategy return any numeric box for INTEGER or FLOAT.
            values.put(column, ((Number) value).longValue());
        } else if (data.getType() == Cursor.FIELD_TYPE_FLOAT) {
            values.put(column, ((Number) value).doubleValue());
        } else if (data.getType() == Cursor.FIELD_TYPE_BLOB) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }
}

package de.quamerix.bcare.services.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.quamerix.bcare.activities.constants.DataConstants;
import de.quamerix.bcare.data.db.DBConstants;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionChilds;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask;
import de.quamerix.bcare.model.ImportRow;
import de.quamerix.bcare.model.ImportTable;
import de.quamerix.bcare.services.daos.resultsethandler.ResultsetHandlerPrimaryKey;
import de.quamerix.bcare.services.importstrategies.DefaultTableImportStrategy;
import de.quamerix.bcare.services.importstrategies.IImportStrategy;
import de.quamerix.bcare.services.importstrategies.ImportStrategiesRegistry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Data access object for backup and restore operations.
 */
public class BackupDao extends AbstractDao
{
    /** Filename prefix for backup file of database information. */
    public static final String DATABASE_INFO = "database_info";


    /**
     * Constructor.
     *
     * @param context context
     */
    public BackupDao(Context context)
    {
        super(context);
    }

    /**
     * Exports the content of all registered tables into the passed file path. Used file path pattern: <path> + "{0}" ... periode sign (".") has to be included
     * too. The database to export is passed from outside, so an already opened database instance can be exported.
     * The passed database version is exported also by backup process.
     *
     * @param database database instance
     * @param oldVersion version of database
     * @param filePathPattern file path and pattern for the used export file names
     * @return list with all backup filenames that have successful written
     */
    public static List<String> exportDatabase(SQLiteDatabase database, int oldVersion, String filePathPattern)
    {
        // This method is static, so it needs no DAO instance. The caller owns the passed database
        // and supplies the version that goes into the info file.
        return doExportTables(database, oldVersion, filePathPattern);
    }

    /**
     * Exports the content of all registered tables into the passed file path. Used file path pattern: <path> + "{0}" ... periode sign (".") has to be included too.
     *
     * @param filePathPattern file path and pattern for the used export file names
     * @return list with all backup filenames that have successful written
     */
    public List<String> exportDatabase(String filePathPattern)
    {
        // Exports started here always record DATABASE_VERSION in the info file, not a version read
        // from the database.
        return doExportTables(getReadableDatabase(), DBConstants.DATABASE_VERSION, filePathPattern);
    }

    /**
     * Exports the content of all registered tables into the passed file path.
     * <p/>
     * File structure:
     * <p/>
     * <?xml version='1.0' encoding='utf-8'?>
     * <child>
     * <row line='1'>
     * <attribute1 type ='1/2/3'>
     * ...value...
     * </attribute1>
     * <attribute2 type ='1/2/3'>
     * ...value...
     * </attribute2>
     * </row>
     * </child>
     * <p/>
     * Type mapping:
     * - 1 ... long value
     * - 2 ... double value
     * - 3 ... string value
     */
    private static List<String> doExportTables(SQLiteDatabase database, int oldDatabaseVersion, String filePathPattern)
    {
        // On any table failure this list is emptied and its files are deleted, so callers can
        // treat an empty result as a failed export.
        List<String>   backupFiles = new ArrayList<String>();
        BufferedWriter writer      = null;

        try
        {
            File backupDir = new File(DataConstants.APP_BACKUP_PATH);

            if (!backupDir.exists())
            {
                backupDir.mkdirs();
            }

            // The info file is written first. If it cannot be created, the export stops before any
            // table file exists.
            String fileName = createDatabaseInfoFile(filePathPattern, oldDatabaseVersion);

            if (StringUtils.isNotEmpty(fileName))
            {
                backupFiles.add(fileName);
            }
            else
            {
                Log.e("BCARE", "No database info file created!");
                return backupFiles;
            }

            for (ITableDefinition tableDefinition : DatabaseHelper.getRegisteredTableDefinitions())
            {
                // Definition tables are left out of the export, just as recovery and import leave
                // them out.
                if (!tableDefinition.isDefinitionTable())
                {
                    // For example, the pattern "/sdcard/backup/bcare_{0}.xml" with table "child"
                    // gives "/sdcard/backup/bcare_child.xml".
                    fileName = filePathPattern.replace("{0}", tableDefinition.getTableName());
                    File    file = new File(fileName);

                    // createNewFile returns false when the file already exists. A leftover file
                    // from an earlier run therefore aborts the export and removes every file
                    // written so far, including the info file.
                    if (file.createNewFile())
                    {
                        backupFiles.add(fileName);
                    }
                    else
                    {
                        Log.e("BCARE", "Couldn't create the backup file for table " +
                                       fileName + "! Backup process will stop!");

                        for (String filename : backupFiles)
                        {
                            File toDelete = new File(filename);
                            toDelete.delete();
                        }

                        backupFiles.clear();
                        break;
                    }

                    try
                    {
                        writer = new BufferedWriter(new FileWriter(file));

                        writer.write("<?xml version='1.0' encoding='utf-8'?>");
                        writer.write("<" + tableDefinition.getTableName() + ">");

                        Cursor allRows = database.rawQuery("Select * from " + tableDefinition.getTableName(), null);

                        // The line attribute counts rows from 1 in cursor order.
                        int line = 1;

                        while (allRows.moveToNext())
                        {
                            writer.write("<row line='" + line + "'>" + createRow(allRows) + "</row>");
                            line++;
                        }

                        allRows.close();

                        writer.write("</" + tableDefinition.getTableName() + ">");
                        writer.close();
                        // The writer is set to null so the finally block only closes a writer that
                        // an exception left open.
                        writer = null;
                    }
                    catch (Exception ex)
                    {
                        // A failure while reading or writing one table discards the whole backup
                        // set, not only this table's file.
                        Log.e("BCARE", "Couldn't read data for table: " + tableDefinition.getTableName() + "!");

                        for (String filename : backupFiles)
                        {
                            File toDelete = new File(filename);
                            toDelete.delete();
                        }

                        backupFiles.clear();
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions thrown outside the per-table try, for example by createNewFile, are
            // logged, and the files already in the list are deleted.
            Log.e("BCARE", ex.getLocalizedMessage(), ex);

            for (String filename : backupFiles)
            {
                File toDelete = new File(filename);
                toDelete.delete();
            }

            backupFiles.clear();
        }
        finally
        {
            if (null != writer)
            {
                try
                {
                    writer.close();
                }
                catch (Exception ex)
                {
                    Log.e("BCARE", ex.getLocalizedMessage(), ex);
                }
            }
        }

        return backupFiles;
    }

    /**
     * Creates an additional database info file for the backup set. This file contains additional information like the current application database version.
     *
     * @param filePathPattern filepath pattern for file generation
     * @param oldDatabaseVersion current version of database
     * @return filename
     */
    private static String createDatabaseInfoFile(String filePathPattern, int oldDatabaseVersion)
    {
        String         fileName = "";
        String         filepath;
        BufferedWriter writer   = null;

        try
        {
            filepath = filePathPattern.replace("{0}", DATABASE_INFO);
            File parent = new File(filepath);

            // If the info file already exists, nothing is written and "" is returned, which stops
            // the export.
            if (parent.createNewFile())
            {
                writer = new BufferedWriter(new FileWriter(parent));

                StringBuilder xml = new StringBuilder();

                xml.append("<?xml version='1.0' encoding='utf-8'?>");
                xml.append("<database");
                xml.append(" dbVersion='").append(oldDatabaseVersion).append("'");
                // backupTime holds milliseconds since the epoch.
                xml.append(" backupTime='").append(Calendar.getInstance().getTimeInMillis()).append("'");
                xml.append("/>");

                writer.write(xml.toString());

                writer.close();
                writer = null;

                // fileName is set only after the write and close succeed, so any exception leaves
                // it as "".
                fileName = filepath;
            }
        }
        catch (Exception ex)
        {
            Log.e("BCARE", ex.getLocalizedMessage(), ex);
        }
        finally
        {
            if (null != writer)
            {
                try
                {
                    writer.close();
                }
                catch (Exception ex)
                {
                    Log.e("BCARE", ex.getLocalizedMessage(), ex);
                }
            }
        }
        return fileName;
    }

    /**
     *  Imports the content of all passed tables into an existing table or recreate
     *  the data if the recovery parameter is "true".<p/>
     *
     *  <b>Notice: if recovery is active, all existing data of the database will be overwritten!</b>
     *
     * @param importTables passed data to import
     * @param recovery if true recovery is active otherwise import is active
     * @return false once a table fails, which stops the import and rolls the transaction back
     */
    public boolean importToDatabase(List<ImportTable> importTables, boolean recovery)
    {
        boolean        success  = false;
        SQLiteDatabase database = getWriteableDatabase();

        // The recovery deletes and all inserts share this single transaction. If the final result
        // is false, the deletes are rolled back too.
        database.beginTransactionNonExclusive();

        /*
         *  All database entries have to be deleted before data will be recovered.
         */
        if (recovery)
        {
            // Recovery first empties every non-definition table. On a delete error the loop stops,
            // but the import below still runs.
            for (ITableDefinition tableDefinition : DatabaseHelper.getRegisteredTableDefinitions())
            {
                if (!tableDefinition.isDefinitionTable())
                {
                    try
                    {
                        /* Delete all entries because it is a recovery. */
                        database.delete(tableDefinition.getTableName(), null, null);
                    }
                    catch (Exception ex)
                    {
                        Log.e("BCARE", "Error during delete for import from table " + tableDefinition.getTableName() + ".", ex);
                        break;
                    }
                }
            }
        }

        // Maps each table name to a map from the backup's primary key to the new key. Tables that
        // are referenced must appear in importTables before the tables pointing to them; otherwise
        // the foreign key lookup in doImport finds no map and that table fails.
        Map<String, Map<Long, Long>> keyMapping   = new HashMap<String, Map<Long, Long>>();
        Map<String, ITableDefinition> definitions = DatabaseHelper.getRegisteredTableDefinitionsAsMap();
        ITableDefinition              definition;

        for (ImportTable importTable : importTables)
        {
            IImportStrategy importStrategy = ImportStrategiesRegistry.getImportStrategyForTable(importTable.getTableDefinition());

            // The definition map is looked up with upper-cased names, first the current name and
            // then the renamed one.
            definition = definitions.get(importStrategy.getTablename().toUpperCase());

            if (null == definition)
            {
                /* Maybe the table has been renamed in an update... .*/
                definition = definitions.get(importStrategy.getRenamedTablename().toUpperCase());
            }

            if (null != definition)
            {
                if (!definition.isDefinitionTable())
                {
                    if (recovery)
                    {
                        success = doRecovery(definition, importTable, importStrategy, database);
                    }
                    else
                    {
                        success = doImport(definition, importTable, importStrategy, keyMapping, database);
                    }

                    if (!success)
                    {
                        break;
                    }
                }
            }
            else
            {
                // Tables without a definition are logged and skipped and leave success unchanged.
                Log.e("BCARE", "Found no import strategy for table " + importTable.getTableDefinition() + ".");
            }
        }

        if (success)
        {
            database.setTransactionSuccessful();
        }

        database.endTransaction();
        closeDatabase();

        return success;
    }

    /**
     * Inserts the passed data from the import table into the passed database table.
     *
     * @param tableDefinition table definition of current table
     * @param importTable data to import into db
     * @param importStrategy import strategy for used table
     * @param database database for write access
     * @return true if data has been successfully recovered; otherwise false
     */
    private boolean doRecovery(ITableDefinition tableDefinition, ImportTable importTable, IImportStrategy importStrategy, SQLiteDatabase database)
    {
        boolean success      = true;
        // Column names are handed to the strategy upper-cased.
        Set<String> columns  = new HashSet<String>();

        for (String column : tableDefinition.getAllColumns())
        {
            columns.add(column.toUpperCase());
        }

        for (ImportRow importRow : importTable.getRows())
        {
            ContentValues values = importStrategy.getContentValuesForRow(importRow, columns, getContext());

            // Rows for which the strategy yields no values are skipped.
            if (values.size() > 0)
            {
                try
                {
                    // Unlike doImport, the values are inserted as the strategy returns them,
                    // primary key included, and no key mapping is recorded.
                    success = -1 != database.insert(tableDefinition.getTableName(), null, values);

                    if (!success)
                    {
                        Log.e("BCARE", "Error during recovery for data in table " +
                                       tableDefinition.getTableName() + ".");
                        break;
                    }
                }
                catch (Exception ex)
                {
                    Log.e("BCARE", "Error during recovery for data in table " +
                                   tableDefinition.getTableName() + ".", ex);
                    success = false;
                    break;
                }
            }
        }

        return success;
    }

    /**
     * Inserts the passed data from the import table into the passed database table. In this process is the current key mapping map used. While the insert,
     * values from other tables contained in this map will be substituted. After the successful insert of a new row into the database, the "old" key is mapped
     * to the new key value.
     *
     * @param tableDefinition table definition of current table
     * @param importTable data to import into db
     * @param importStrategy import strategy for used table
     * @param keyMapping stored information about mapping of keys for import
     * @param database database for write access
     * @return true if data has been successfully imported; otherwise false
     */
    private boolean doImport(ITableDefinition tableDefinition, ImportTable importTable, IImportStrategy importStrategy, Map<String, Map<Long, Long>> keyMapping, SQLiteDatabase database)
    {
        boolean success  = true;
        String  tablename;
        ResultsetHandlerPrimaryKey          primaryKey = new ResultsetHandlerPrimaryKey(tableDefinition.getPrimaryKeyName());
        Set<String> columns  = new HashSet<String>();

        for (String column : tableDefinition.getAllColumns())
        {
            columns.add(column.toUpperCase());
        }

        // These table names are compared case-sensitively against lower-case names.
        boolean isChild = tableDefinition.getTableName().equals("child");
        boolean isTask  = tableDefinition.getTableName().equals("task");

        for (ImportRow importRow : importTable.getRows())
        {
            ContentValues values = importStrategy.getContentValuesForRow(importRow, columns, getContext());

            if (values.size() > 0)
            {
                boolean insert = true;
                // A value of 0 means no matching row exists. Only the child and task tables are
                // checked for duplicates.
                Long exists    = 0L;

                /*
                 *  A child will be inserted just once; an already existing entry is only mapped.
                 */
                if (isChild)
                {
                    exists = checkForExistingChildEntry(values, database, primaryKey);
                }
                /*
                 * A task will be inserted just once; an existing entry (same id, of the mapped child) is only mapped.
                 */
                else if (isTask)
                {
                    exists = checkForExistingTaskEntry(values, database, primaryKey, keyMapping.get("child"));
                }

                // A row that already exists is not inserted. Its backup key is mapped to the
                // existing key so dependent rows attach to it.
                if (exists > 0)
                {
                    insert = false;
                    updateIdMappings(exists, keyMapping, tableDefinition, values);
                }

                if (insert)
                {
                    /* Copy all values except the primary key, which is assigned by the database. */
                    ContentValues insertValues = new ContentValues();

                    for (Map.Entry<String, Object> entry : values.valueSet())
                    {
                        // The primary key column name is compared case-sensitively with the keys
                        // in values.
                        if (!entry.getKey().equals(tableDefinition.getPrimaryKeyName()))
                        {
                            DefaultTableImportStrategy.setContentValue(insertValues, entry.getKey(), entry.getValue());
                        }
                    }

                    tablename = tableDefinition.getTableName();

                    try
                    {
                        // Only the first foreign key is remapped. Any other reference columns are
                        // copied with their backup values.
                        if ((null != tableDefinition.getForeignKeyData()) && (!tableDefinition.getForeignKeyData().isEmpty()))
                        {
                            ITableDefinition.ForeignKeyData foreignKey     = tableDefinition.getForeignKeyData().get(0);
                            String                          keyName        = foreignKey.getKeyName();
                            String                          keyTablename   = foreignKey.getTableName();
                            Long                            originKeyValue = values.getAsLong(keyName);
                            Map<Long, Long>                 keyMap         = keyMapping.get(keyTablename);
                            Long                            newKeyValue;

                            // keyMap is null if the referenced table has not been imported yet.
                            // The resulting exception is caught below and fails this table.
                            newKeyValue = keyMap.get(originKeyValue);

                            // A row whose parent has no mapping is skipped with a warning. It does
                            // not fail the table, and success is still set to true below.
                            if (null == newKeyValue || newKeyValue <= 0L)
                            {
                                insert = false;
                                Log.w("BCARE", "No key mapping found for table: \"" + tablename + "\"; " +
                                      "original key value \"" + values.getAsString(keyName) + " for column \"" + keyName + "\"!");
                            }
                            else
                            {
                                insertValues.put(keyName, newKeyValue);
                            }
                        }

                        if (insert)
                        {
                            /* Insert new row. */
                            Long rowId = database.insert(tableDefinition.getTableName(), null, insertValues);

                            /*
                             *  After a successful insert, the current import tablename and
                             *  key value were saved in the key mapping table. This is necessary
                             *  because in a later import steps in other tables keys pointing to
                             *  keys in this table.
                             */
                            if (tableDefinition.getImportPriority() < 4)
                            {
                                // The new primary key is read back through the rowid that insert
                                // returns. This works even when the key column is not the rowid
                                // itself.
                                Cursor cursor = database.query(tablename, new String[] { tableDefinition.getPrimaryKeyName() } ,
                                                               "rowid= ?", new String[] { rowId.toString()}, "", "", "");

                                Long newKeyValue = primaryKey.getData(cursor).longValue();
                                updateIdMappings(newKeyValue, keyMapping, tableDefinition, values);
                            }
                        }

                        success = true;
                    }
                    catch (Exception ex)
                    {
                        Log.e("BCARE", "Error during insert backup data in table " +
                                       tablename + ".", ex);
                        success = false;
                        break;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Update the key mappings according to an insert into a database table during this operation. Saved in the key mapping are: old primary key value --> new primary key value
     * and original table name.
     *
     * @param newKeyValue new primary key value of the recently inserted row.
     * @param keyMapping key mapping data model
     * @param tableDefinition recently inserted row origins from this table
     * @param values inserted data
     */
    private void updateIdMappings(Long newKeyValue, Map<String, Map<Long, Long>> keyMapping, ITableDefinition tableDefinition, ContentValues values)
    {
        String         keyTablename = tableDefinition.getTableName();
        Map<Long, Long> keyMap       = keyMapping.get(keyTablename);

        if (null == keyMap)
        {
            keyMap = new HashMap<Long, Long>();
            keyMapping.put(keyTablename, keyMap);
        }

        // For example, if backup child 7 is inserted as 12, the "child" map gains 7 -> 12.
        Long originKeyValue = values.getAsLong(tableDefinition.getPrimaryKeyName());
        keyMap.put(originKeyValue, newKeyValue);
    }

    /**
     * Checks if the child / row is already in the database.
     *
     * @param contentValues  contains the child data to import into database.
     * @param database database for read access
     * @param primaryKey result set handler for the primary key
     * @return key value of the found entry
     */
    private long checkForExistingChildEntry(ContentValues contentValues, SQLiteDatabase database, ResultsetHandlerPrimaryKey primaryKey)
    {
        ITableDefinition definition = new TableDefinitionChilds();
        // A null NAME is bound as "". The query also matches existing rows whose NAME is null, so
        // such a row matches any imported surname.
        String name = contentValues.getAsString(TableDefinitionChilds.EChildColumn.NAME.name());

        Cursor cursor = database.query(definition.getTableName(),
                                       new String[] { definition.getPrimaryKeyName() },
                                       TableDefinitionChilds.EChildColumn.FIRST_NAME.name() +  "= ? and (" +
                                       TableDefinitionChilds.EChildColumn.NAME.name() +       "= ? or " +
                                       TableDefinitionChilds.EChildColumn.NAME.name() +       " is null)and " +
                                       TableDefinitionChilds.EChildColumn.BIRTHDAY_DAY.name() +   "= ? and " +
                                       TableDefinitionChilds.EChildColumn.BIRTHDAY_MONTH.name() + "= ? and " +
                                       TableDefinitionChilds.EChildColumn.BIRTHDAY_YEAR.name() +  "= ? and " +
                                       TableDefinitionChilds.EChildColumn.GENDER.name() +         "= ?",
                new String[]{
                             contentValues.getAsString(TableDefinitionChilds.EChildColumn.FIRST_NAME.name()),
                             (null == name ? "" : name),
                             contentValues.getAsString(TableDefinitionChilds.EChildColumn.BIRTHDAY_DAY.name()),
                             contentValues.getAsString(TableDefinitionChilds.EChildColumn.BIRTHDAY_MONTH.name()),
                             contentValues.getAsString(TableDefinitionChilds.EChildColumn.BIRTHDAY_YEAR.name()),
                             contentValues.getAsString(TableDefinitionChilds.EChildColumn.GENDER.name())
                            }, "", "", "");

        return primaryKey.getData(cursor).intValue();
    }

    /**
     * Checks if the task / row is already in the database.
     *
     * @param contentValues  contains the task data to import into database.
     * @param database database for read access
     * @param primaryKey result set handler for the primary key
     * @param childKeys backup child key to the key of the imported or matched child
     * @return key value of the found entry
     */
    private long checkForExistingTaskEntry(ContentValues contentValues, SQLiteDatabase database, ResultsetHandlerPrimaryKey primaryKey, Map<Long, Long> childKeys)
    {
        ITableDefinition definition = new TableDefinitionTask();

        Cursor cursor = database.query(definition.getTableName(),
                                       new String[] { definition.getPrimaryKeyName() },
                                       TableDefinitionTask.ETaskColumn.ID        + "= ? and " +
                                       TableDefinitionTask.ETaskColumn.CHILD_ID  + "= ?",
                new String[]{
                             contentValues.getAsString(TableDefinitionTask.ETaskColumn.ID.name()),
                             String.valueOf(null == childKeys ? null : childKeys.get(contentValues.getAsLong(TableDefinitionTask.ETaskColumn.CHILD_ID.name())))
                            }, "", "", "");

        return primaryKey.getData(cursor).intValue();
    }

    /**
     * Create a row from a cursor.
     *
     * @param cursor DB cursor positioned to a row which will be exported
     * @return row structure
     */
    public static String createRow(Cursor cursor)
    {
        StringBuffer row    = new StringBuffer();

        for (int i = 0; i < cursor.getColumnCount(); i++)
        {
            String columnName = cursor.getColumnName(i);

            /* Open tag. */
            row.append("<" + columnName + " type ='");

            // Type codes are 1 for long, 2 for double and 3 for string. Import reads a value
            // according to this code.
            if (Cursor.FIELD_TYPE_INTEGER == cursor.getType(i))
            {
                row.append("1'>");
                row.append(cursor.getLong(i));
            }
            else if (Cursor.FIELD_TYPE_FLOAT == cursor.getType(i))
            {
                row.append("2'>");
                row.append(cursor.getDouble(i));
            }
            else if (Cursor.FIELD_TYPE_STRING == cursor.getType(i))
            {
                row.append("3'>");

                String value = cursor.getString(i);

                // Escaping keeps characters such as & and < from breaking the XML. Empty strings
                // are appended unchanged.
                if (StringUtils.isNotEmpty(value))
                {
                    value = StringEscapeUtils.escapeXml(value);
                }

                row.append(value);
            }
            else
            {
                /* FIELD_TYPE_NULL  = 0; FIELD_TYPE_BLOB  = 4; */
                row.append("'>");
            }

            /* Close tag. */
            row.append("</" + columnName + ">");
        }

        return row.toString();
    }

    /* (non-Javadoc)
     * @see de.quamerix.bcare.services.daos.AbstractDao#getTablename()
     */
    @Override
    protected String getTablename()
    {
        // This DAO is not tied to a single table, so the inherited delete receives this empty
        // name.
        return "";
    }
}

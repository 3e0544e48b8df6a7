/*
 * Packs database exports into timestamped .backup zip archives and reads them back. Exporting asks
 * the DAO for a list of files named from a time-based pattern, zips them into one archive and then
 * deletes the loose files. Listing scans the backup directory and reads each archive's
 * database_info entry for its version and backup time. Importing parses every other entry as an
 * XML table of rows and drops duplicate rows. All tables are then sorted and passed to the DAO in
 * one call, and only if every entry parsed.
 */
package de.quamerix.bcare.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import de.quamerix.bcare.BCareExceptionHandler;
import de.quamerix.bcare.activities.constants.DataConstants;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.exceptions.BaseBCareException;
import de.quamerix.bcare.model.ImportFileData;
import de.quamerix.bcare.model.ImportRow;
import de.quamerix.bcare.model.ImportTable;
import de.quamerix.bcare.services.daos.BackupDao;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes database backups.
 */
public class ServiceBackup {

    /**
     * Short date with medium time in the default locale; getFileNamePattern rewrites its
     * separators so the text fits in a file name.
     */
    private static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                                                      DateFormat.MEDIUM);
    /**
     * Replaces the {0} placeholder for automatic backups; manual exports in exportData use BACKUP
     * instead.
     */
    public static final String AUTO_BACKUP = "AUTO_BACKUP";

    /**
     * Chunk size in bytes for copying file and archive contents.
     */
    private static final int BUFFER = 2048;

    private final BackupDao backupDao;
    private final Context context;

    public ServiceBackup(Context context) {

        this.context = context;
        this.backupDao = new BackupDao(context);
    }

    /**
     * Export the database using a plain {@link SQLiteDatabase}.
     *
     * @param   database    given database connection
     * @param   newVersion  please see {@link SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}
     * @return  true if the data was successfully exported, else false
     */
    public static boolean exportDatabase(SQLiteDatabase database, int newVersion) {

        List<String> backupFiles;
        String exportPath;
        String fileNamePattern;


        // The pattern keeps its {0} placeholder for the DAO, which names its export files from it.
        // The archive name replaces it with AUTO_BACKUP, so archives from this static path are
        // always tagged as automatic.
        fileNamePattern = getFileNamePattern();
        exportPath = fileNamePattern.replace("{0}", AUTO_BACKUP);
        backupFiles = BackupDao.exportDatabase(database, newVersion, fileNamePattern);
        // zipBackup deletes the exported files afterwards whether zipping works or not; only an
        // empty list leaves nothing to delete.
        return zipBackup(exportPath, backupFiles);
    }

    /**
     * Exports database as import data (xml).
     *
     * @param isAutoBackup  true if the backup is created automatically
     * @return  true if the data was exported, else false
     */
    public boolean exportData(boolean isAutoBackup) {

        List<String> backupFiles;
        String exportPath;
        String fileNamePattern;

        fileNamePattern = getFileNamePattern();
        // Example: a pattern ending in _{0} becomes one ending in _BACKUP for a manual export or
        // _AUTO_BACKUP for an automatic one; zipBackup then adds .backup.
        exportPath = fileNamePattern.replace("{0}", (isAutoBackup ? AUTO_BACKUP : "BACKUP"));
        backupFiles = backupDao.exportDatabase(fileNamePattern);
        return zipBackup(exportPath, backupFiles);
    }

    /**
     * ZIPs the in the given list containing file pathes.
     *
     * @param backupPathPattern given filename pattern for generating the ZIP file
     * @param backupFiles given importTables (files)
     * @return true if ZIP file was created successfully, else false
     */
    private static boolean zipBackup(final String backupPathPattern, final List<String> backupFiles) {

        BufferedInputStream bis;
        ZipOutputStream output;
        byte content[];
        ZipEntry entry;
        int count;
        File file;
        boolean success;
        String zipFilePath;


        // An empty list is a failed export: no archive is written.
        if (backupFiles.isEmpty()) {
            return false;
        }
        // Example: a path ending in _AUTO_BACKUP becomes one ending in _AUTO_BACKUP.backup;
        // getImportFileList later lists only names ending in backup.
        zipFilePath = backupPathPattern + ".backup";
        file = new File(zipFilePath);
        success = true;
        output =  null;

        try {
            // createNewFile returns false when a file of that name already exists, as when two
            // backups with the same formatted time and tag run. The export files are then removed,
            // and no archive is written.
            if (!file.createNewFile()) {
                Log.e("BCARE", "Couldn't create the compressed file! Backup process will stop! " +
                                         "Filename: " + zipFilePath);
                success = false;
                deleteBackupFiles(backupFiles);
                return false;
            }
            content = new byte[BUFFER];
            output = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            for (String path : backupFiles) {
                bis = new BufferedInputStream(new FileInputStream(path), BUFFER);
                try {
                    // Entries hold only the part after the last slash, e.g. a/b/table.xml becomes
                    // table.xml.
                    entry = new ZipEntry(path.substring(path.lastIndexOf("/") + 1));
                    output.putNextEntry(entry);
                    // Copies in BUFFER-sized chunks until read returns -1 at the end of the file.
                    while ((count = bis.read(content, 0, BUFFER)) != -1) {
                        output.write(content, 0, count);
                    }
                } finally {
                    // Each input file is closed even when writing its entry fails.
                    bis.close();
                }
            }

        } catch (Exception e) {
            // Any error during zipping marks the backup as failed; the archive file created above
            // is not removed here.
            Log.e("BCARE", "Couldn't create the compressed backup file! Backup process will stop! " +
                                     "Filename: " + zipFilePath, e);
            success = false;
        } finally {
            try {
                if (output != null) {
                    // Closing finishes the archive and closes the chained file stream beneath it.
                    output.close();
                }
            } catch (IOException e) { /* Nothing to do*/ }
        }

        // Runs on success and failure alike, removing the uncompressed export files.
        deleteBackupFiles(backupFiles);
        return success;
    }

    /**
     * Reads info file which is stored inside the ZIP.
     */
    public InputStream unzipDatabaseInfo(final String zipFile) {

        ZipInputStream zis;
        ZipEntry entry;
        byte[] buffer;
        int bytesRead;
        BufferedInputStream result;
        ByteArrayOutputStream fileContent;

        // Scans the entries in order and copies the first one whose name contains database_info
        // into memory. If no entry matches, the result is an empty stream, not null; null comes
        // back only when opening or reading throws.
        result = null;
        fileContent = null;
        zis = null;

        try {
            fileContent = new ByteArrayOutputStream();
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.getName().contains("database_info")) {
                    buffer = new byte[BUFFER];
                    // ZipInputStream.read returns -1 at the end of the current entry, not at the
                    // end of the archive.
                    while ((bytesRead = zis.read(buffer)) != -1) {
                        fileContent.write(buffer, 0, bytesRead);
                    }
                    // Only the first matching entry is read.
                    break;
                }
            }
            // The bytes sit in memory, so the archive can be closed in finally while the caller
            // still reads the result.
            result = new BufferedInputStream(new ByteArrayInputStream(fileContent.toByteArray()));
        } catch (Exception e) {
            Log.e("BCARE", "Could not read database info from backup archiv\"" + zipFile + "\"!", e);
        } finally {

            try {
                if (fileContent != null) {
                    // Closing a ByteArrayOutputStream has no effect; the bytes already copied into
                    // the result stay readable.
                    fileContent.close();
                }
            } catch (IOException e) { /* Nothing to do*/ }

            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) { /* Nothing to do*/ }
        }

        return result;
    }

    /**
     * Deletes each listed path; the boolean from File.delete is not checked, so a file that cannot
     * be removed stays in place without notice.
     */
    private static void deleteBackupFiles(final List<String> exportPathes) {


        File file;

        for (String path : exportPathes) {

            file = new File(path);
            file.delete();
        }
    }

    /**
     * Builds APP_BACKUP_PATH/time_{0} from the current time, leaving {0} for callers to fill.
     * Colons and dots become underscores, spaces become double dashes and slashes become dashes,
     * so a text shaped like d/m/y h:mm:ss turns into d-m-y--h_mm_ss.
     */
    private static String getFileNamePattern() {

        String fileNamePattern;
        String time;

        time = DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());
        time = time.replaceAll(":", "_");
        time = time.replaceAll(" ", "--");
        // replaceAll takes a regular expression, so the dot must be escaped to match only a
        // literal dot.
        time = time.replaceAll("\\.", "_");
        time = time.replaceAll("/", "-");

        fileNamePattern = DataConstants.APP_BACKUP_PATH + "/" + time + "_{0}";

        return fileNamePattern;
    }

    /**
     * Returns a list of zip files from app directory.
     */
    public List<ImportFileData> getImportFileList() {

        File directory;
        File[] files;
        List<ImportFileData> importFiles;

        // Returns an empty list when the directory is missing or empty; a list is never null.
        directory = new File(DataConstants.APP_BACKUP_PATH);
        importFiles = new ArrayList<ImportFileData>();

        if (directory.exists()) {
            files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null) {
                        // Case-sensitive suffix test without a dot, so it matches the .backup
                        // archives that zipBackup writes and any other name ending in lowercase
                        // backup.
                        if (file.getName().endsWith("backup")) {
                            InputStream inputStream = null;
                            try {
                                ServiceBackup serviceBackup = new ServiceBackup(context);
                                XmlPullParser parser = Xml.newPullParser();
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                // null only when the archive could not be opened or read; such
                                // files are skipped and get no entry at all.
                                inputStream = serviceBackup.unzipDatabaseInfo(file.getAbsolutePath());
                                if (inputStream == null) {
                                    continue;
                                }
                                try {
                                    parser.setInput(inputStream, null);
                                    // nextTag moves to the root element, whose attributes carry
                                    // the version and the backup time.
                                    parser.nextTag();
                                    String version = parser.getAttributeValue(null, "dbVersion");
                                    String backupTimeString = parser.getAttributeValue(null, "backupTime");
                                    // An info entry lacking the version or a numeric time throws
                                    // nothing, so the file is left out of the list rather than
                                    // getting the fallback entry below.
                                    if (StringUtils.isNotEmpty(version) &&
                                        StringUtils.isNotEmpty(backupTimeString) &&
                                        NumberUtils.isNumber(backupTimeString)) {
                                        // The time is read as epoch milliseconds. A numeric text
                                        // that is not a whole number, e.g. 1.5, passes isNumber,
                                        // but Long.valueOf throws, and the outer catch adds the
                                        // fallback entry.
                                        long backupTime = Long.valueOf(backupTimeString);
                                        Calendar backupDate = Calendar.getInstance();
                                        backupDate.setTimeInMillis(backupTime);
                                        // The last argument is false here and true in the fallback
                                        // below, which tells parsed entries apart from those that
                                        // failed.
                                        importFiles.add(new ImportFileData(backupDate, file.length(), file.getAbsolutePath(), false));
                                    }
                                } finally {
                                    try { // close this stream
                                        inputStream.close();
                                    } catch (Exception e) {
                                        /* Nothing to do. */
                                    }
                                }
                            } catch (Exception e) {
                                // On any other error the file is still listed, dated by its
                                // last-modified time, with the flag set to true.
                                importFiles.add(new ImportFileData(DateTimeUtils.getCalendar(file.lastModified()), file.length(),
                                                                   file.getAbsolutePath(), true));
                                Log.w("BCARE", "Error during parsing import file " + file.getName() + "!", e);
                            }
                        }
                    }
                }
                // Sorted by ImportFileData's own ordering.
                Collections.sort(importFiles);
            }
        }
        return importFiles;
    }

    /**
     * Import data to database.
     *
     * @param archiveFilePath given zip file which contain the data to import
     * @param overwriteExisting if true then data in database whill be override with data from import file
     * @return true if data was imported successfully
     */
    public boolean importData(String archiveFilePath, boolean overwriteExisting) {

        ByteArrayOutputStream fileContent;
        ZipInputStream zipStream;
        ZipEntry zipEntry;
        byte[] buffer;
        int bytesRead;
        List<ImportTable> importTableList;

        zipStream = null;
        importTableList = new ArrayList<ImportTable>();

        // get content of archive file
        try {
            fileContent = null;
            // Every non-info entry is read fully into memory and parsed as one table before
            // anything is written. Nothing reaches the database unless all entries parse.
            zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archiveFilePath)));
            // loop over zip entries
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                // info file - skip this
                if (!zipEntry.getName().contains("database_info")) {
                    // Each entry gets its own buffer, so the bytes of one table never mix with
                    // those of the next.
                    fileContent = new ByteArrayOutputStream();
                    buffer = new byte[BUFFER];
                    while ((bytesRead = zipStream.read(buffer)) != -1) {
                        fileContent.write(buffer, 0, bytesRead);
                    }
                    // read data from import file
                    if (fileContent.size() > 0) {

                        ImportTable importTable = getImportDataForTable(
                                new BufferedInputStream(new ByteArrayInputStream(
                                        fileContent.toByteArray())));
                        // A table is null if parsing failed; then nothing is imported. Tables
                        // with no rows are dropped.
                        if (importTable == null) {
                            // Returning here still runs the finally block, which closes the
                            // archive.
                            return false;
                        }
                        if (importTable != null && importTable.getRowCount() > 0) {
                            importTableList.add(importTable);
                        }
                    }
                    try {
                        fileContent.close();
                    } catch (IOException e) { /* Nothing to do*/ }
                }
            }
        } catch (Exception e) {
            // A read error ends the loop, and nothing is imported.
            Log.e("BCARE", "Could not read database info from backup archive\"" +
                                     archiveFilePath + "\"!", e);
            return false;
        } finally {

            try {
                if (zipStream != null) {
                    zipStream.close();
                }
            } catch (IOException e) { /* Nothing to do*/ }
        }

        // write data to database
        if (importTableList.size() > 0) {
            // Sorted by ImportTable's own ordering, so the DAO receives the tables in that order
            // within one call.
            Collections.sort(importTableList);
            return backupDao.importToDatabase(importTableList, overwriteExisting);
        }

        // An archive with only the info entry or only empty tables returns false without touching
        // the database.
        return false;
    }

    /**
     * Parses one XML document whose root element names the table and whose row children hold the
     * column values. Null signals a failed parse to importData.
     */
    private ImportTable getImportDataForTable(InputStream inputStream) {

        XmlPullParser parser;
        String tableName;
        ImportTable importTable;
        ImportRow importRow;
        Set<ImportRowKeyAdapter> rowsInTable;
        ITableDefinition tableDefinition;
        Map<String, ITableDefinition> tableDefinitionMap;

        importTable = null;
        tableDefinitionMap = DatabaseHelper.getRegisteredTableDefinitionsAsMap();
        try {
            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            tableName = parser.getName();
            parser.require(XmlPullParser.START_TAG, null, tableName);
            // The lookup upper-cases the element name, e.g. child becomes CHILD; an unregistered
            // table gets a placeholder definition instead of failing.
            tableDefinition = tableDefinitionMap.get(tableName.toUpperCase());
            if (tableDefinition == null) {
                tableDefinition = new MissingTableDefinitionDefinition(tableName);
            }
            importTable = new ImportTable(tableDefinition);
            rowsInTable = new HashSet<ImportRowKeyAdapter>();
            // getRowsForTable consumes each row through its own end tag, so the next END_TAG at
            // this level is the root's closing tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("row")) {
                        importRow = getRowsForTable(parser);
                        // ignore duplicates
                        ImportRowKeyAdapter adapter = new ImportRowKeyAdapter(importRow);
                        // Rows with no columns are dropped, and so is a row equal to an earlier
                        // one by column names and values; the first copy wins.
                        if (importRow.getColumnCount() > 0 && !rowsInTable.contains(adapter)) {
                            importTable.addNewColumnValue(importRow);
                            rowsInTable.add(adapter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After a parse error, null is returned. The error is also
            // written to the log file.
            String msg;

            // The table definition is included when one was already built, so the log shows which
            // table failed.
            msg = "Error during data import! Last table: " + (importTable != null ? importTable.getTableDefinition() : "");
            Log.e("BCARE", msg, e);
            BCareExceptionHandler.logToFile(new BaseBCareException(msg, e));
            importTable = null;
        }

        return importTable;
    }

    /**
     * Reads one row element. Each child element is a column named after its tag, and its type
     * attribute is the number handed to convertToObject.
     */
    private ImportRow getRowsForTable(XmlPullParser parser) throws XmlPullParserException,
            IOException {

        ImportRow importRow;
        String columnName;
        String columnTypeString;

        importRow = new ImportRow();
        parser.require(XmlPullParser.START_TAG, null, "row");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            columnName = parser.getName();
            columnTypeString = parser.getAttributeValue(null, "type");
            parser.require(XmlPullParser.START_TAG, null, columnName);
            // An empty element such as a self-closing column goes straight to END_TAG and adds no
            // value; a column whose type attribute is missing or not numeric is skipped as well.
            if (parser.next() == XmlPullParser.TEXT) {
                if (NumberUtils.isNumber(columnTypeString)) {
                    Object valueObject;
                    valueObject = convertToObject(parser.getText(), Integer.valueOf(columnTypeString));
                    // A null result from convertToObject means an unsupported type, and the column
                    // is left out of the row.
                    if (valueObject != null) {
                        importRow.addNewColumnValue(columnName, valueObject);
                    }
                }
                // nextTag moves past the text to the column's end tag, which the require below
                // checks.
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, null, columnName);
        }

        return importRow;
    }

    /**
     * Converts the given string to a java object.
     *
     * @param value string to convert
     * @param columnType type of convert to
     * @return the converted object, null if an invalid type or null value was given
     */
    public static Object convertToObject(String value, int columnType) {

        Object result;
        // Starting from the raw string means FIELD_TYPE_STRING returns the value unchanged, even
        // when it is null.
        result = value;

        // Example: 42 with FIELD_TYPE_INTEGER gives Long 42, and 4.2 with FIELD_TYPE_FLOAT gives
        // Double 4.2. abc with FIELD_TYPE_INTEGER fails the number check and, as the type is not
        // STRING, gives null. So does every type other than integer, float or string.
        if (columnType == Cursor.FIELD_TYPE_INTEGER && NumberUtils.isNumber(value)) {
            result = Long.valueOf(value);
        } else if (columnType == Cursor.FIELD_TYPE_FLOAT && NumberUtils.isNumber(value)) {
            result = Double.valueOf(value);
        } else if (columnType != Cursor.FIELD_TYPE_STRING) {
            result = null;
        }

        return result;
    }

    /**
     * Placeholder definition for tables without a registered table definition.
     */
    private static class MissingTableDefinitionDefinition implements ITableDefinition {

        /**
         * Name taken from the root element of the import entry.
         */
        private String tableName;

        private MissingTableDefinitionDefinition(String tableName) {

            this.tableName = tableName;
        }

        @Override
        public boolean isDefinitionTable() {

            return false;
        }

        @Override
        public int getImportPriority() {

            // The same fixed priority for every unregistered table.
            return 4;
        }

        @Override
        public List<ForeignKeyData> getForeignKeyData() {

            return null;
        }

        @Override
        public String getPrimaryKeyName() {

            return null;
        }

        @Override
        public String[] getAllColumns() {

            // An empty array, never null.
            return new String[0];
        }

        @Override
        public String getTableName() {

            return tableName;
        }

        @Override
        public String getTableCreate() {

            return "";
        }

        @Override
        public int getDatabaseVersion() {

            return 0;
        }
    }

    /**
     * Wraps an {@link ImportRow} to detect duplicate rows.
     */
    private static class ImportRowKeyAdapter {

        /**
         * Rows are compared by their column names and values, not by identity.
         */
        private ImportRow importRow;

        private ImportRowKeyAdapter(ImportRow importRow) {

            this.importRow = importRow;
        }

        @Override
        public boolean equals(Object obj) {

            // Two rows are equal when they have the same column count and every column of this row
            // exists in the other. checkForValue must also find matching values for all shared
            // columns.
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ImportRowKeyAdapter)) {
                return false;
            }

            boolean exists;
            ImportRowKeyAdapter adapter;
            ImportRow otherImportRow;

            exists = true;
            adapter = (ImportRowKeyAdapter)obj;
            otherImportRow = adapter.importRow;
            if (importRow.getColumnCount() != otherImportRow.getColumnCount()) {
                exists = false;
            }
            if (exists) {
                for (String column : importRow.getColumns()) {
                    if (otherImportRow.containsColumn(column)) {
                        exists = checkForValue(otherImportRow);
                    } else {
                        return false;
                    }
                }
            }

            return exists;
        }

        private boolean checkForValue(ImportRow otherImportRow) {

            boolean exists;

            exists = false;
            for (String column : importRow.getColumns()) {
                if (otherImportRow.containsColumn(column)) {
                    Object value = importRow.getColumnValue(column);
                    Object otherValue = otherImportRow.getColumnValue(column);
                    // == covers both null and the same instance. Otherwise equals is called on
                    // whichever value is not null, so null against non-null is unequal; Long 5
                    // against Long 5 is equal.
                    if (otherValue == value) {
                        exists = true;
                    } else if (otherValue != null) {
                        exists = otherValue.equals(value);
                    } else if (value != null) {
                        exists = value.equals(otherValue);
                    }
                    if (!exists) {
                        break;
                    }
                } else {
                    exists = false;
                    break;
                }
            }
            return exists;
        }

        @Override
        public int hashCode() {

            // Delegates to ImportRow.hashCode; for the HashSet in getImportDataForTable to find
            // duplicates, rows that compare equal here need the same hash.
            return importRow.hashCode();
        }
    }

}

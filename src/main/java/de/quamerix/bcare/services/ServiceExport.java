/*
 * Each export writes one CSV file per selected data type and reads back the list of such files
 * from the export folder. createExportData stamps every file of one call with the same
 * epoch-millisecond time and writes the files in sequence through writeExportFiles, which reads
 * its rows through query and queryActivities. getExportedDataList works only from file names,
 * recovering the time and data type that createExportData encoded there. The shared database from
 * DatabaseHelper is opened for each export and closed afterwards.
 */
package de.quamerix.bcare.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import de.quamerix.bcare.activities.constants.DataConstants;
import de.quamerix.bcare.activities.constants.EExportData;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildDiary.EChildDiaryColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionEatTaskActivityDetails.EEatTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionExpressBreastMilkTaskActivityDetails.EExpressBreastMilkTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthTaskActivityDetails.EHealthTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneTaskActivityDetails.EHygieneTaskActivityDetailsColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionPlayTaskActivityDetails;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask;
import de.quamerix.bcare.data.db.definition.TableDefinitionTask.ETaskColumn;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity;
import de.quamerix.bcare.data.db.definition.TableDefinitionTaskActivity.ETaskActivityColumn;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ExportData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Writes the recorded data of a child as CSV files, one file per selected data type, into the
 * folder bcare/export of the external storage, and lists the files found there.
 */
public class ServiceExport
{
    /**
     * Name of an export file: export time (epoch ms), child id and EExportData id.
     */
    private static final Pattern FILE_NAME = Pattern.compile("(\\d+)_(\\d+)_(\\d+)\\.csv");

    /**
     * Used only to reach DatabaseHelper during an export; getSelectedExportData reads preferences
     * through the context it is passed.
     */
    private final Context context;

    public ServiceExport(Context context)
    {
        this.context = context;
    }

    /**
     * Gets the selected export data items.
     * 
     * @param applicationContext Application context.
     *        
     * @return Selected export data.
     */
    public List<EExportData> getSelectedExportData(Context applicationContext)
    {
        // The result keeps the declaration order of EExportData, not the order of the stored set.
        List<EExportData>     des = new ArrayList<>();
        // The ids kept by ExportDataSelectionAdapter; every data type while none are stored.
        Set<String> ids = PreferenceManager.getDefaultSharedPreferences(applicationContext).getStringSet("SELECTED_EXPORT_DATA", null);

        for (EExportData data : EExportData.values())
        {
            // A stored but empty set selects nothing, while a missing one selects all.
            if (ids == null || ids.contains(String.valueOf(data.getId())))
            {
                des.add(data);
            }
        }
        return des;
    }
    
    /**
     * Gets the list of exported data.
     * 
     * @return List with the exported data, newest first.
     */
    public List<ExportData> getExportedDataList()
    {
        List<ExportData> exports = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // yields an empty list.
        File[] files = getExportDirectory().listFiles();

        if (files != null)
        {
            // File compares path names as strings, so this reverses lexical order. Because names
            // begin with the time, files whose times have the same number of digits come out
            // newest first.
            Arrays.sort(files, Collections.reverseOrder());

            for (File file : files)
            {
                Matcher name = FILE_NAME.matcher(file.getName());
                // Names that do not match the pattern, or whose third number is not a known
                // EExportData id, give null and the file is left out of the list.
                EExportData data = name.matches() ? EExportData.getEExportData(Integer.parseInt(name.group(3))) : null;

                if (data != null)
                {
                    // Group 1 is the export time from the file name, so the listed time is the
                    // moment of export, not the file's modification time.
                    ExportData export = new ExportData(file.getAbsolutePath(), false, Long.parseLong(name.group(1)));
                    // Each file holds exactly one data type, so every entry carries a
                    // single-element list.
                    export.setExportedData(Collections.singletonList(data));
                    exports.add(export);
                }
            }
        }
        return exports;
    }
    
    /**
     * Creates export files depending on the selected data.
     * 
     * @param child Child that should be exported.
     * @param exportDataItems Selected export data items.
     *
     * @return <b>true</b> data export has been created successfully.
     */
    public boolean createExportData(Child child, List<EExportData> exportDataItems)
    {
        File directory = getExportDirectory();
        // Taken once so all files of this call share one time prefix, for example
        // 1700000000000_3_5.csv and 1700000000000_3_7.csv for child 3.
        long time = System.currentTimeMillis();

        // The isDirectory check comes first, so mkdirs runs only when the folder is missing. If it
        // cannot be created, nothing is written.
        if (child == null || exportDataItems.isEmpty() || !(directory.isDirectory() || directory.mkdirs()))
        {
            return false;
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // closed after the call, as the DAOs do
        try
        {
            return writeExportFiles(database, directory, time, child, exportDataItems);
        }
        finally
        {
            // Runs on every path out of the try, including a failed write, so the database is
            // never left open by an export.
            databaseHelper.closeDatabase();
        }
    }

    private static boolean writeExportFiles(SQLiteDatabase database, File directory, long time, Child child, List<EExportData> exportDataItems)
    {
        // Files are written in list order. The first failure ends the loop with false, and files
        // written before it stay on disk.
        for (EExportData data : exportDataItems)
        {
            File file = new File(directory, time + "_" + child.getId() + "_" + data.getId() + ".csv");

            // Both resources close at the end of each iteration in reverse order, the writer first
            // and then the cursor, also when an exception leaves the block.
            try (Cursor rows = query(database, String.valueOf(child.getId()), data);
                 BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
            {
                // The header row uses the cursor's column names unescaped, in the same order as
                // the values written below.
                writer.write(StringUtils.join(rows.getColumnNames(), ","));
                writer.newLine();

                while (rows.moveToNext())
                {
                    for (int column = 0; column < rows.getColumnCount(); column++)
                    {
                        // A null column becomes an empty field, and escapeCsv quotes values that
                        // contain commas, quotes or line breaks. For example, a,b is written as
                        // "a,b" and say "hi" as "say ""hi""".
                        writer.write((column > 0 ? "," : "") + StringEscapeUtils.escapeCsv(StringUtils.defaultString(rows.getString(column))));
                    }
                    writer.newLine();
                }
            }
            catch (Exception e)
            {
                Log.e("BCARE", "Could not write the export file " + file + "!", e);
                return false;
            }
        }
        return true;
    }

    private static File getExportDirectory()
    {
        return new File(Environment.getExternalStorageDirectory(), DataConstants.RELATIVE_PARENT_FILE_SAVE_PATH + "/export");
    }

    /**
     * The rows of one data type of the child: its diary entries, or its activities joined with
     * their details, for a sub type only those of that type.
     */
    private static Cursor query(SQLiteDatabase database, String childId, EExportData data)
    {
        ITableDefinition eat = new TableDefinitionEatTaskActivityDetails();
        ITableDefinition express = new TableDefinitionExpressBreastMilkTaskActivityDetails();
        ITableDefinition hygiene = new TableDefinitionHygieneTaskActivityDetails();
        String eatType = EEatTaskActivityDetailsColumn.TYPE.name();
        String expressType = EExpressBreastMilkTaskActivityDetailsColumn.TYPE.name();
        String hygieneType = EHygieneTaskActivityDetailsColumn.HYGIENE_TYPE.name();

        // Main types such as EAT, EXPRESS and HYGIENE take every row of their detail table. Sub
        // types add a filter on that table's type column.
        switch (data)
        {
            case DIARY:
                return database.rawQuery("SELECT * FROM " + TableDefinitionChildDiary.TABLE_NAME + " WHERE " + EChildDiaryColumn.CHILD_ID.name() + " = ?", new String[] { childId });
            case EAT:
                return queryActivities(database, childId, eat, null, 0);
            case BREASTFEED_LEFT:
                return queryActivities(database, childId, eat, eatType, EEatType.LEFT_BREAST.getId());
            case BREASTFEED_RIGHT:
                return queryActivities(database, childId, eat, eatType, EEatType.RIGHT_BREAST.getId());
            case BOTTLE:
                return queryActivities(database, childId, eat, eatType, EEatType.BOTTLE.getId());
            case COMPLEMENTARY:
                return queryActivities(database, childId, eat, eatType, EEatType.COMPLEMENTARY_FOOD.getId());
            case EXPRESS:
                return queryActivities(database, childId, express, null, 0);
            case EXPRESS_LEFT:
                // The express detail type is matched against EEatType breast ids, so left and
                // right are numbered the same way as for feeding.
                return queryActivities(database, childId, express, expressType, EEatType.LEFT_BREAST.getId());
            case EXPRESS_RIGHT:
                return queryActivities(database, childId, express, expressType, EEatType.RIGHT_BREAST.getId());
            case HYGIENE:
                return queryActivities(database, childId, hygiene, null, 0);
            case BATH:
                return queryActivities(database, childId, hygiene, hygieneType, EHygieneType.BATH.getId());
            case TEETHBRUSHING:
                return queryActivities(database, childId, hygiene, hygieneType, EHygieneType.BRUSH_TEETH.getId());
            case CHANGE_DIAPER:
                return queryActivities(database, childId, hygiene, hygieneType, EHygieneType.DIAPER.getId());
            case POTTY:
                return queryActivities(database, childId, hygiene, hygieneType, EHygieneType.POTTY.getId());
            case SLEEP:
                // Sleep has no main health entry here. Only health details of the sleep type are
                // exported.
                return queryActivities(database, childId, new TableDefinitionHealthTaskActivityDetails(), EHealthTaskActivityDetailsColumn.HEALTH_TYPE.name(), EHealthType.SLEEP.getId());
            default:
                // Every value not named above, play included, falls back to all rows of the play
                // detail table.
                return queryActivities(database, childId, new TableDefinitionPlayTaskActivityDetails(), null, 0);
        }
    }

    private static Cursor queryActivities(SQLiteDatabase database, String childId, ITableDefinition details, String typeColumn, int type)
    {
        // The join goes from task to activity by task id, then to details whose primary key equals
        // the activity id. The child filter is applied through the task, which is the table
        // holding the child id.
        String sql = "SELECT a.*, d.* FROM " + TableDefinitionTask.TABLE_NAME + " t JOIN " + TableDefinitionTaskActivity.TABLE_NAME
                     + " a ON a." + ETaskActivityColumn.TASK_ID.name() + " = t." + ETaskColumn.ID.name() + " JOIN " + details.getTableName()
                     + " d ON d." + details.getPrimaryKeyName() + " = a." + ETaskActivityColumn.ID.name()
                     + " WHERE t." + ETaskColumn.CHILD_ID.name() + " = ?";
        String order = " ORDER BY a." + ETaskActivityColumn.START_TIME.name();

        if (typeColumn == null)
        {
            // Without a type column the value of type is ignored and only the child id is bound.
            return database.rawQuery(sql + order, new String[] { childId });
        }
        // The type is bound as text, so it is compared against the column's stored values in the
        // same way as the child id.
        return database.rawQuery(sql + " AND d." + typeColumn + " = ?" + order, new String[] { childId, String.valueOf(type) });
    }
}

/*
 * Robolectric tests that drive the app's backup features by clicking through the Backup settings
 * page and the welcome screen. Each test stores data through the app's services, writes a backup
 * with the export button or with ServiceBackup.exportData(false), and may then change the database
 * or the archive. It then checks the outcome through the latest toast, dialog fragments looked up
 * by tag, the visibility of views in file-list rows, and the notes read back by feedNotes. The
 * checks on rows assume that setUp has emptied the shared backup folder, so only the files a test
 * writes are listed.
 */
package de.quamerix.bcare.activities.fragments.settings;

import static de.quamerix.bcare.AppTestSupport.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.SettingSelectionActivity;
import de.quamerix.bcare.activities.adapters.ImportFileSelectionAdapter;
import de.quamerix.bcare.activities.constants.DataConstants;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.payed.activities.SettingsActivity;
import de.quamerix.bcare.services.ServiceBackup;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;

/**
 * Backup, import, recovery and deletion of backup files, from the Backup settings page and the
 * welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * The Robolectric application context, passed to every service and helper the tests create.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder that exports write to. Tests list, count and alter the files in it directly.
     */
    private final File backupFolder = new File(DataConstants.APP_BACKUP_PATH);

    @Before
    public void setUp() {
        // Runs the background part of each async task on the calling thread, so a click's work is
        // done before the next statement. Results posted to the main looper still need
        // ShadowLooper.idleMainLooper(), which is why tests call it after a click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppTestSupport.allowStorageAndCamera();
        // The backup folder is fixed once per process, so the backups of earlier tests are removed.
        File[] earlier = backupFolder.listFiles();
        // listFiles() returns null when the folder does not exist yet, so an empty array stands in
        // and the loop simply does nothing.
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
    }

    @Test
    public void backupAndRecoveryBringTheDataBack() {
        Child anna = storeChildWithFeed("Anna", "Anna's feed");
        new AccessibilityManager(context).setIsFullVersion(true);
        SettingsActivity page = openBackupPage();

        page.findViewById(R.id.settingsBackupButtonExport).performClick();
        // Delivers the export's posted result, including the success toast that is checked next.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.text_backup_successful), ShadowToast.getTextOfLatestToast());
        // Removing the child between backup and recovery means the note found afterwards can only
        // have come from the recovered file.
        new ServiceChild(context).deleteChild(anna.getId());
        row(page, 0).findViewById(R.id.importFileSelectionButtonRecovery).performClick();
        pressDialogButton(R.id.dialogButtonConfirmation);

        assertEquals(context.getString(R.string.text_recovery_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna's feed"), feedNotes("Anna"));
    }

    @Test
    public void mergeImportKeepsBothSets() {
        Child anna = storeChildWithFeed("Anna", "Anna's feed");
        // The backup holds only Anna. Ben is added afterwards, so a merging import must end with
        // both children present.
        new ServiceBackup(context).exportData(false);
        new ServiceChild(context).deleteChild(anna.getId());
        storeChildWithFeed("Ben", "Ben's feed");
        new AccessibilityManager(context).setIsFullVersion(true);
        SettingsActivity page = openBackupPage();

        row(page, 0).findViewById(R.id.importFileSelectionButtonImport).performClick();
        pressDialogButton(R.id.dialogButtonConfirmation);

        assertEquals(context.getString(R.string.text_import_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna's feed"), feedNotes("Anna"));
        assertEquals(Arrays.asList("Ben's feed"), feedNotes("Ben"));
        // the safety backup written before the import is listed beside the imported one
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.settingsBackupImportFileList)).getAdapter().getItemCount());
    }

    /**
     * The archive is changed so that its child table holds one id twice. The test expects recovery
     * to report the failure in a dialog and leave the current data unchanged: Anna stays absent
     * and Ben stays present.
     */
    @Test
    public void recoveryStopsAtAFailedTableAndKeepsTheDataAsItWas() throws Exception {
        Child anna = storeChildWithFeed("Anna", "Anna's feed");
        new ServiceBackup(context).exportData(false);
        new ServiceChild(context).deleteChild(anna.getId());
        storeChildWithFeed("Ben", "Ben's feed");
        // Index 0 is the only file, because setUp emptied the folder and exactly one export ran.
        giveTheChildTableASecondRowWithTheSameId(backupFolder.listFiles()[0]);
        new AccessibilityManager(context).setIsFullVersion(true);
        SettingsActivity page = openBackupPage();

        row(page, 0).findViewById(R.id.importFileSelectionButtonRecovery).performClick();
        pressDialogButton(R.id.dialogButtonConfirmation);

        // A failed recovery is shown in a dialog tagged "MessageDialog" rather than as a toast.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("MessageDialog"));
        assertTrue(feedNotes("Anna").isEmpty());
        assertEquals(Arrays.asList("Ben's feed"), feedNotes("Ben"));
    }

    @Test
    public void importOfABackupWhoseChildIsStillThereSucceeds() {
        storeChildWithFeed("Anna", "Anna's feed");
        new ServiceBackup(context).exportData(false);
        new AccessibilityManager(context).setIsFullVersion(true);
        SettingsActivity page = openBackupPage();

        row(page, 0).findViewById(R.id.importFileSelectionButtonImport).performClick();
        pressDialogButton(R.id.dialogButtonConfirmation);

        assertEquals(context.getString(R.string.text_import_successful), ShadowToast.getTextOfLatestToast());
        // Importing a backup of a child that is still stored must not add a second child, so the
        // count stays at 1.
        assertEquals(1, new ServiceChild(context).getChildren().size());
    }

    @Test
    public void anEmptiedFileListShowsNoRows() {
        storeChildWithFeed("Anna", "Anna's feed");
        new ServiceBackup(context).exportData(false);
        RecyclerView files = openBackupPage().findViewById(R.id.settingsBackupImportFileList);

        ((ImportFileSelectionAdapter) files.getAdapter()).setFiles(null);
        ShadowLooper.idleMainLooper();

        assertEquals(0, files.getChildCount());
    }

    @Test
    public void importAndRecoveryNeedTheFullVersion() {
        storeChildWithFeed("Anna", "Anna's feed");
        new ServiceBackup(context).exportData(false);
        // The full version is not enabled here, so neither click is expected to open its
        // confirmation dialog.
        SettingsActivity page = openBackupPage();

        row(page, 0).findViewById(R.id.importFileSelectionButtonImport).performClick();
        row(page, 0).findViewById(R.id.importFileSelectionButtonRecovery).performClick();
        // Idling first ensures a dialog that was wrongly posted would already be attached when the
        // tags are looked up.
        ShadowLooper.idleMainLooper();

        assertNull(page.getSupportFragmentManager().findFragmentByTag("ImportYesNoDialog"));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("RecoveryYesNoDialog"));
    }

    @Test
    public void corruptBackupFileIsMarkedAndCanOnlyBeDeleted() throws Exception {
        storeChildWithFeed("Anna", "Anna's feed");
        new ServiceBackup(context).exportData(false);
        File broken = new File(backupFolder, "broken.backup");
        // The content is not a zip archive, so the file list must mark this file as broken.
        Files.write(broken.toPath(), "no archive".getBytes(StandardCharsets.UTF_8));
        // With a modification time of zero, the test expects this file at row 1, behind the export
        // written just before.
        broken.setLastModified(0);
        new AccessibilityManager(context).setIsFullVersion(true);
        SettingsActivity page = openBackupPage();

        View good = row(page, 0);
        View corrupt = row(page, 1);
        assertEquals(View.VISIBLE, good.findViewById(R.id.importFileSelectionButtonImport).getVisibility());
        assertEquals(View.VISIBLE, corrupt.findViewById(R.id.importFileSelectionFileError).getVisibility());
        assertEquals(View.GONE, corrupt.findViewById(R.id.importFileSelectionButtonImport).getVisibility());
        assertEquals(View.GONE, corrupt.findViewById(R.id.importFileSelectionButtonRecovery).getVisibility());
        corrupt.findViewById(R.id.importFileSelectionButtonDeleteBackupFile).performClick();
        pressDialogButton(R.id.dialogButtonConfirmation);

        assertFalse(broken.exists());
        assertEquals(context.getString(R.string.text_import_file_deleted), ShadowToast.getTextOfLatestToast());
        // After the broken file is deleted, only the good backup is left, so the adapter reports
        // one item.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.settingsBackupImportFileList)).getAdapter().getItemCount());
    }

    @Test
    public void failedBackupIsReportedAndWritesNoFile() {
        storeChildWithFeed("Anna", "Anna's feed");
        SettingsActivity page = openBackupPage();
        // Dropping a table that the export reads makes the export fail partway. The test then
        // expects that no partial file is left and that the "no files found" layout is shown.
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("DROP TABLE play_task_activity_details");

        page.findViewById(R.id.settingsBackupButtonExport).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("MessageDialog"));
        assertEquals(0, backupFolder.list().length);
        assertEquals(View.VISIBLE, page.findViewById(R.id.settingsBackupNoFilesFoundLayout).getVisibility());
    }

    @Test
    public void databaseUpgradeWritesAnAutomaticBackup() {
        storeChildWithFeed("Anna", "Anna's feed");
        // Stores 41 as the schema version and closes the helper, so the next open during launch
        // goes through the upgrade path. That upgrade is expected to write a backup.
        DatabaseHelper.getInstance(context).getWritableDatabase().setVersion(41);
        DatabaseHelper.getInstance(context).closeDatabase();

        SettingsActivity page = openBackupPage();

        View backup = row(page, 0);
        assertEquals(context.getString(R.string.settings_text_import_file_selection_file) + " 1 ("
                + context.getString(R.string.text_backup_auto_save) + ")",
                ((TextView) backup.findViewById(R.id.importFileSelectionFileCount)).getText().toString());
        assertEquals(View.GONE, backup.findViewById(R.id.importFileSelectionFileError).getVisibility());
    }

    @Test
    public void welcomeScreenRecoversAnEmptyDatabase() {
        Child anna = storeChildWithFeed("Anna", "Anna's feed");
        new ServiceBackup(context).exportData(false);
        new ServiceChild(context).deleteChild(anna.getId());
        new AccessibilityManager(context).setIsFullVersion(true);
        // With the only child deleted, the launch shows the welcome screen with its recovery
        // option instead of the normal main view.
        MainActivity welcome = AppTestSupport.launch();

        welcome.findViewById(R.id.firstStartButtonRecovery).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView backups = welcome.findViewById(R.id.firstStartRecoveryList);
        // Unlike on the settings page, no confirmation dialog is pressed here; the click alone is
        // expected to start the recovery.
        backups.getChildAt(0).findViewById(R.id.importFileSelectionButtonRecovery).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("Anna's feed"), feedNotes("Anna"));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The restarted MainActivity must carry FLAG_ACTIVITY_CLEAR_TASK, tested with a bit mask
        // because other flags may also be set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private SettingsActivity openBackupPage() {
        // Opens the page the way a user does: launch the app, choose the settings entry in the
        // drawer, then tap the backup item. follow returns the activity that the last tap started.
        MainActivity main = AppTestSupport.launch();
        SettingSelectionActivity selection = AppTestSupport.openDrawerEntry(main, R.string.menu_settings);
        selection.findViewById(R.id.settingsBackup).performClick();
        return AppTestSupport.follow(selection);
    }

    private static View row(SettingsActivity page, int position) {
        // getChildAt indexes only the row views that are currently laid out, and returns null when
        // there are fewer rows than the position.
        return ((RecyclerView) page.findViewById(R.id.settingsBackupImportFileList)).getChildAt(position);
    }

    /** Stores a child with one ended feed carrying the given note, through the app's services. */
    private Child storeChildWithFeed(String firstname, String note) {
        Child child = AppTestSupport.storeChild(firstname, 3, false);
        Task<EatTaskActivity> task = new ServiceTask(context).createTask(new Task<EatTaskActivity>(child.getId(), ETaskType.EAT));
        // The feed starts one hour ago and ends now, so it counts as ended and getLastEndedTasks
        // can return it.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -1);
        EatTaskActivity feed = new EatTaskActivity(task.getId(), EEatType.LEFT_BREAST, start);
        feed.setEndTime(Calendar.getInstance());
        feed.setNote(note);
        new ServiceEatTaskActivity(context).createTaskActivity(feed);
        return child;
    }

    /** Adds a copy of the archive's child row under another first name, so its child table holds one id twice. */
    private static void giveTheChildTableASecondRowWithTheSameId(File backup) throws IOException {
        // A LinkedHashMap keeps the archive's entry order. All entries are read fully before the
        // same file is opened for writing, because the output stream truncates it.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(backup))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // readAllBytes reads only up to the end of the current entry, so each name is
                // paired with its own content.
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                String xml = new String(entry.getValue(), StandardCharsets.UTF_8);
                // Only the entry whose name ends in "_child" is changed. Every entry is decoded
                // and re-encoded as UTF-8 text.
                if (entry.getKey().endsWith("_child")) {
                    // Copies the first row element, from "<row" up to and including "</row>". This
                    // needs at least one row, because with none indexOf gives -1 and substring
                    // throws.
                    String row = xml.substring(xml.indexOf("<row"), xml.indexOf("</row>") + "</row>".length());
                    // The copy keeps Anna's id but says "Anne", and it is placed just before the
                    // closing child tag. The table then holds two rows with one id.
                    xml = xml.replace("</child>", row.replace("Anna", "Anne") + "</child>");
                }
                // Each entry is written back under its name only; other entry metadata from the
                // original archive is not carried over.
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The notes of the activities of the child's last ended tasks, as the app reads them. */
    private List<String> feedNotes(String firstname) {
        List<String> notes = new ArrayList<>();
        for (Child child : new ServiceChild(context).getChildren()) {
            // Children are matched by first name alone, so notes from several children with that
            // name are combined. No match gives an empty list, which the tests use to assert that
            // data is absent.
            if (child.getFirstname().equals(firstname)) {
                // Goes through the app's own task service, so the notes come back the way the app
                // would show them after an import or recovery.
                for (Task<BaseTaskActivity> task : new ServiceTask(context).getLastEndedTasks(child)) {
                    for (BaseTaskActivity activity : task.getTaskActivities()) {
                        notes.add(activity.getNote());
                    }
                }
            }
        }
        return notes;
    }
}

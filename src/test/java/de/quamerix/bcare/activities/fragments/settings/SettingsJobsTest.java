/*
 * Robolectric tests that drive the settings and export screens as a user would. Each test launches
 * the main activity, opens a drawer entry and taps views. It then checks what reached the default
 * shared preferences, the alarm manager, the database or the written export files. setUp makes
 * AsyncTasks run inline and stores one child, so every test starts with that child present.
 * openCategory keeps the page's controller so a test can pause the page before reading
 * preferences, and record stores ended task activities through the app's services so the task and
 * export screens have data.
 */
package de.quamerix.bcare.activities.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.ExportActivity;
import de.quamerix.bcare.activities.SettingSelectionActivity;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.EExportData;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ExportData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.payed.activities.SettingsActivity;
import de.quamerix.bcare.services.ServiceExport;
import de.quamerix.bcare.services.tasks.IServiceTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.LanguageHelper;

/**
 * The jobs of the settings screens and the export screen, each reached from the launcher's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The application context from Robolectric; the preferences, services and alarm lookups all go
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences file the settings pages write, read back after each page is
     * paused.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Set anew in setUp before each test; record attaches every created task to this child's id.
     */
    private Child anna;

    @Before
    public void setUp() {
        // AsyncTasks run at once on the calling thread instead of queueing, so data loaded in the
        // background is ready once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppTestSupport.allowStorageAndCamera();
        // The one child every launched main activity shows.
        anna = AppTestSupport.storeChild("Anna", 3, false);
    }

    @Test
    public void eachCategoryOpensItsPage() {
        // Each call launches a fresh main activity and opens the settings drawer entry on it.
        SettingSelectionActivity selection = openSettings();
        // rows and pages are parallel arrays: the row at index i must open the fragment class at
        // the same index, so both must change together.
        int[] rows = {R.id.settingsCommon, R.id.settingsActivities, R.id.settingsUnits, R.id.settingsBackup,
                R.id.settingsAbout, R.id.settingsLicenses};
        // The common page's fragment lives in another package than the other five, so it is named
        // in full.
        Class<?>[] pages = {de.quamerix.bcare.payed.activities.fragments.settings.SettingsCommonFragment.class,
                SettingsActivitiesFragment.class, SettingsUnitsFragment.class, SettingsBackupFragment.class,
                SettingsAboutFragment.class, SettingsLicensesFragment.class};

        for (int i = 0; i < rows.length; i++) {
            // Every click goes through the same selection screen; the loop relies on it staying
            // usable after each page has been started.
            selection.findViewById(rows[i]).performClick();
            SettingsActivity page = AppTestSupport.follow(selection);
            // The category is told apart by the fragment in fragment_settings, since every row
            // starts the same activity class.
            assertEquals(pages[i], page.getSupportFragmentManager().findFragmentById(R.id.fragment_settings).getClass());
        }
    }

    @Test
    public void generalSettingsAreStoredAndTheWidgetIntervalArmsTheRefresh() {
        // The controller is kept because the values are checked only after the page is paused.
        ActivityController<SettingsActivity> general = openCategory(R.id.settingsCommon);
        SettingsActivity page = general.get();

        // Both rows are toggled by a tap on their layout. The asserts below use the opposite
        // default, so a key that was never written fails the test.
        page.findViewById(R.id.commonSettingsEnableCropLayout).performClick();
        page.findViewById(R.id.commonSettingsUseTimeSpinnerLayout).performClick();
        // The widget interval field must be visible before text is set in it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.commonSettingsWidgetUpdateLayout).getVisibility());
        ((EditText) page.findViewById(R.id.commonSettingsWidgetUpdateTime)).setText("30");
        // Taken just before pause so the expected trigger is this time plus 30 minutes: 30 * 60000
        // = 1,800,000 ms later.
        long paused = System.currentTimeMillis();
        general.pause();

        assertFalse(preferences.getBoolean("USER_SETTING_IMAGE_CROP_ENABLED", true));
        assertTrue(preferences.getBoolean("IS_TIME_SPINNER_USED", false));
        // The default of 15 differs from the typed 30, so only a real write passes.
        assertEquals(30, preferences.getInt("USER_SETTING_WIDGET_UPDATE_TIME", 15));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        // Accepts any scheduled alarm within 60000 ms (one minute) of paused + 1,800,000 ms, which
        // allows for time spent between the timestamp and the scheduling.
        assertTrue(alarms.getScheduledAlarms().stream()
                .anyMatch(alarm -> Math.abs(alarm.getTriggerAtMs() - paused - 30 * 60000) < 60000));
    }

    @Test
    public void languageChangeRestartsThePageInThatLanguage() {
        SettingsActivity page = openCategory(R.id.settingsCommon).get();
        Spinner languages = page.findViewById(R.id.commonSettingsShowLanguageSpinner);

        // Scans every entry, so if several carry the locale de_DE the last one is selected.
        for (int i = 0; i < languages.getCount(); i++) {
            if ("de_DE".equals(((LanguageHelper.LanguageData) languages.getItemAtPosition(i)).getLocale())) {
                languages.setSelection(i);
            }
        }
        // Lets the spinner's selection listener run, which stores the language and restarts the
        // page.
        ShadowLooper.idleMainLooper();

        assertEquals("de_DE", preferences.getString("CURRENT_LANGUAGE", ""));
        // The page finishes itself; the restarted page is the activity it started.
        assertTrue(page.isFinishing());
        SettingsActivity restarted = AppTestSupport.follow(page);
        // Only the language part of the first configured locale is checked, not the country.
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Spinner shown = restarted.findViewById(R.id.commonSettingsShowLanguageSpinner);
        assertEquals("Deutsch", ((TextView) shown.getSelectedView()).getText().toString());
        // A newly launched main activity must also show its tile text in German.
        assertEquals("Füttern", AppTestSupport.text(AppTestSupport.launch(), R.id.singleWidgetTaskChoiceText));
    }

    @Test
    public void activitySettingsAreStored() {
        // Pausing this controller is what the asserts below depend on.
        ActivityController<SettingsActivity> activities = openCategory(R.id.settingsActivities);

        activities.get().findViewById(R.id.activitiesSettingsShowOnlyLastTaskLayout).performClick();
        activities.get().findViewById(R.id.activitiesSettingsNavigateToTaskOnWidgetFinishLayout).performClick();
        ((EditText) activities.get().findViewById(R.id.activitiesSettingsDefaultTaskActivityDuration)).setText("10");
        activities.pause();

        // The asserts use defaults opposite to the expected values, so a missing key fails.
        assertTrue(preferences.getBoolean("USER_SETTING_SHOW_ONLY_LAST_TASK", false));
        assertFalse(preferences.getBoolean("USER_SETTING_NAVIGATE_ON_WIDGET_FINISHED", true));
        assertEquals(10, preferences.getInt("USER_SETTING_DEFAULT_TASK_ACTIVITY_DURATION_TIME", 5));
    }

    @Test
    public void unitChangeIsSeenOnTheTaskScreen() {
        // One ended bottle of 120, started two hours ago, so the eat tile has a last activity to
        // open.
        EatTaskActivity bottle = new EatTaskActivity(0, EEatType.BOTTLE, hoursAgo(2));
        bottle.setAmount(120);
        record(ETaskType.EAT, bottle, new ServiceEatTaskActivity(context));
        MainActivity main = AppTestSupport.launch();
        assertEquals(3, preferences.getInt("USER_SETTING_UNIT_VOLUME_TYPE", 0)); // US, as set for en_US
        // Opened from the same main activity so that it stays alive for the tap on its overlay
        // below.
        SettingsActivity units = openCategory(main, R.id.settingsUnits).get();

        // Switching to millilitres must be seen by the task screen opened afterwards, without a
        // restart of the app.
        units.findViewById(R.id.unitSettingsVolumeRadioMl).performClick();
        main.findViewById(R.id.singleWidgetTaskChoiceLastOverlay).performClick();
        TaskMainActivity eat = AppTestSupport.follow(main);
        ((RecyclerView) eat.findViewById(R.id.taskActivityDetailsActivitiesList)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        // The stored amount 120 is shown with the newly chosen unit.
        assertEquals("120 ml", ((TextView) eat.findViewById(R.id.taskActivityDataAmountInputEditText)).getText().toString());
    }

    @Test
    public void aboutPageShowsTheVersionAndRatesInTheStore() {
        SettingsActivity page = openCategory(R.id.settingsAbout).get();
        // The expected version text is fixed here and has to follow the app's version name.
        assertEquals("1.20.1", ((TextView) page.findViewById(R.id.aboutTextVersionNumber)).getText().toString());
        page.findViewById(R.id.aboutRatingButton).performClick();
        ShadowLooper.idleMainLooper();
        // The rating button opens a question dialog; confirming it starts the store activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonConfirmation).performClick();

        Intent store = shadowOf(page).getNextStartedActivity();
        // The store link is the app's market URL prefix followed by the package name.
        assertEquals(MainActivity.MARKET_APP_URL + context.getPackageName(), store.getDataString());
    }

    @Test
    public void exportWritesTheRowsOfTheTwoTypesTickedInTheDialog() throws Exception {
        // Three ended activities at 3, 2 and 1 hours ago: two eat kinds and one hygiene kind, so
        // the export must leave out the left-breast feed.
        EatTaskActivity left = new EatTaskActivity(0, EEatType.LEFT_BREAST, hoursAgo(3));
        left.setNote("left");
        record(ETaskType.EAT, left, new ServiceEatTaskActivity(context));
        EatTaskActivity bottle = new EatTaskActivity(0, EEatType.BOTTLE, hoursAgo(2));
        // The note holds a comma, so the CSV writer has to quote this field.
        bottle.setNote("bottle, at night");
        record(ETaskType.EAT, bottle, new ServiceEatTaskActivity(context));
        HygieneTaskActivity diaper = new HygieneTaskActivity(0, EHygieneType.DIAPER, hoursAgo(1));
        diaper.setNote("diaper");
        record(ETaskType.HYGIENE, diaper, new ServiceHygieneTaskActivity(context));
        // The English captions of the two data types to tick in the selection dialog.
        List<String> ticked = Arrays.asList("Bottle", "Diaper change");

        MainActivity main = AppTestSupport.launch();
        ExportActivity export = AppTestSupport.openDrawerEntry(main, R.string.menu_export);
        export.findViewById(R.id.exportButtonDataSelection).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.exportDataSelectionList);
        // Each row is scrolled into view first because RecyclerView binds only rows near the
        // visible area, and findViewHolderForAdapterPosition returns null for unbound rows.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            types.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = types.findViewHolderForAdapterPosition(i).itemView;
            CheckBox type = row.findViewById(R.id.exportRowDataSelectionCheckBox);
            // Clicks only when the box state differs from the wanted one, since a click toggles
            // it; every row thus ends ticked exactly when its caption is listed.
            if (type.isChecked() != ticked.contains(type.getText().toString())) {
                row.performClick();
            }
        }
        // Confirms the selection before the export is created.
        AppTestSupport.pressDialogButton(R.id.dialogButtonConfirmation);
        export.findViewById(R.id.exportButtonCreateExportData).performClick();
        ShadowLooper.idleMainLooper();

        List<ExportData> exports = new ServiceExport(context).getExportedDataList();
        // One export per ticked type, with the diaper change listed before the bottle.
        assertEquals(Arrays.asList(Arrays.asList(EExportData.CHANGE_DIAPER), Arrays.asList(EExportData.BOTTLE)),
                Arrays.asList(exports.get(0).getExportedData(), exports.get(1).getExportedData()));
        // No third file for the unticked left-breast feed.
        assertEquals(2, exports.size());
        List<String> diaperRows = Files.readAllLines(new File(exports.get(0).getFullPath()).toPath(), StandardCharsets.UTF_8);
        List<String> bottleRows = Files.readAllLines(new File(exports.get(1).getFullPath()).toPath(), StandardCharsets.UTF_8);
        // Each file holds a header line and one data line.
        assertEquals(2, diaperRows.size());
        assertTrue(diaperRows.get(1).contains(",diaper,"));
        // Empty fields of the diaper row must not come out as the text null.
        assertFalse(diaperRows.get(1).contains("null"));
        assertEquals(2, bottleRows.size());
        // The note with a comma appears as one quoted CSV field between commas.
        assertTrue(bottleRows.get(1).contains(",\"bottle, at night\","));
    }

    @Test
    public void shareSendsTheFileOfItsRow() {
        // No activities are recorded, so the export created here holds no data rows.
        ExportActivity export = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_export);
        export.findViewById(R.id.exportButtonCreateExportData).performClick();
        ShadowLooper.idleMainLooper();

        ((RecyclerView) export.findViewById(R.id.exportFileList)).getChildAt(1).findViewById(R.id.exportRowDataButtonShare).performClick();

        // The started activity is a chooser; the send intent sits in its EXTRA_INTENT. The test
        // takes child 1 of the export list to belong to entry 1 of the stored export list.
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(new ServiceExport(context).getExportedDataList().get(1).getFullPath());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI must come from the FileProvider with this authority, so the receiving app
        // reads it through the provider.
        assertEquals(FileProvider.getUriForFile(context, "de.quamerix.bcare.provider", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant flag the receiving app could not open the shared URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private SettingSelectionActivity openSettings() {
        // Launches a new main activity on every call.
        return AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_settings);
    }

    private ActivityController<SettingsActivity> openCategory(int row) {
        // Launches a new main activity, so its page is reached from a fresh drawer.
        return openCategory(AppTestSupport.launch(), row);
    }

    /** Opens a category page from the launcher's drawer, keeping its controller to pause it. */
    private static ActivityController<SettingsActivity> openCategory(MainActivity main, int row) {
        SettingSelectionActivity selection = AppTestSupport.openDrawerEntry(main, R.string.menu_settings);
        selection.findViewById(row).performClick();
        // Builds the page from the intent the selection screen started; setup takes it through
        // create, start and resume, and the returned controller can later pause it.
        ActivityController<SettingsActivity> page = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup();
        // Runs work the page posted while starting, so its views hold their loaded values.
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static Calendar hoursAgo(int hours) {
        Calendar time = Calendar.getInstance();
        // Calendar.add rolls the day back on its own when the hours cross midnight.
        time.add(Calendar.HOUR_OF_DAY, -hours);
        return time;
    }

    /** Records an ended activity of a new task of the given type for Anna through the app's services. */
    private <T extends BaseTaskActivity> void record(ETaskType type, T activity, IServiceTaskActivity<T> service) {
        // createTask returns the stored task, whose id links the activity to it.
        Task<T> task = new ServiceTask(context).createTask(new Task<T>(anna.getId(), type));
        activity.setTaskId(task.getId());
        // Cloned so that adding to end leaves the activity's start time as it was.
        Calendar end = (Calendar) activity.getStartTime().clone();
        // Every recorded activity lasts 20 minutes, so it is ended and has an end time to show.
        end.add(Calendar.MINUTE, 20);
        activity.setEndTime(end);
        service.createTaskActivity(activity);
    }
}

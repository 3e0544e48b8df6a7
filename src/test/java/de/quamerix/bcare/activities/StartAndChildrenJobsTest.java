/*
 * Robolectric tests that drive the app from the launcher through the first start, the welcome
 * screen and the children list and form, then check what was written to default shared
 * preferences, to ServiceChild and the reminder services, and to external storage. setUp makes
 * AsyncTask work run inline on the calling thread and opens the preferences and child service that
 * the assertions read. Each test clicks real views, then idles the main looper or calls settle so
 * that queued UI work runs before it asserts. Dialogs are fetched through
 * ShadowDialog.getLatestDialog, so the step that opens a dialog must be idled before the dialog is
 * read. The private helpers at the end bundle the repeated steps: typing, picking a birthday,
 * reading list rows and dialog messages, building test photos and completing the crop screen.
 */
package de.quamerix.bcare.activities;

import static de.quamerix.bcare.AppTestSupport.pressDialogButton;
import static de.quamerix.bcare.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.BCareApplication;
import de.quamerix.bcare.activities.constants.DataConstants;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.MainSelectionFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.DateTimeUtils;

/**
 * Jobs of the app start, the welcome screen and the children screens (issue 5), run from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndChildrenJobsTest {

    /**
     * Default shared preferences of the Robolectric application; the app writes unit types,
     * language, the selected child and the install markers here, and the tests seed or read them
     * directly.
     */
    private SharedPreferences prefs;
    /**
     * Reads children back from storage, so a test checks what the form actually saved and not only
     * what the screen shows.
     */
    private ServiceChild children;

    @Before
    public void setUp() {
        // Runs before any activity is launched in a test.
        AppTestSupport.allowStorageAndCamera();
        // Runs AsyncTask work inline on the calling thread, so a save or delete has finished by
        // the time the next assertion reads storage or preferences.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        children = new ServiceChild(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startCopiesLicenceFileAndWritesUnitDefaults() throws Exception {
        File licence = new File(DataConstants.APP_LICENSE_PATH, "apache_license.txt");
        // The licence copy is deleted first, so the later comparison proves that the start copied
        // it again and did not just find an earlier copy.
        licence.delete();

        // The installation files are written on a separate thread; the helper joins that thread so
        // the files and preferences exist before they are read.
        launchAndWaitForInstallationFiles();

        // en_US, Robolectric's system language, gives US units (3)
        for (String unit : new String[] {"HEIGHT", "WEIGHT", "VOLUME", "TEMPERATURE"}) {
            assertEquals(unit, 3, prefs.getInt("USER_SETTING_UNIT_" + unit + "_TYPE", -1));
        }
        // The copied file must match the bundled asset of the same name when both are read as
        // UTF-8 text.
        byte[] asset = RuntimeEnvironment.getApplication().getAssets().open("apache_license.txt").readAllBytes();
        assertEquals(new String(asset, StandardCharsets.UTF_8), Files.readString(licence.toPath()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "bcare/backup").isDirectory());
        // The marker holds the version string that the start records after creating its files; the
        // empty default would fail this comparison.
        assertEquals("1.20.1", prefs.getString("INSTALLATION_FILES_CREATED", ""));
        assertEquals(MainActivity.class.getName(), prefs.getString("MAIN_ACTIVITY_CLASS", ""));
    }

    @Test
    public void unitChoicesStayAndOnlyTheMissingTemperatureIsWritten() {
        // Height, weight and volume are preset to 1 while temperature is left unset, so the launch
        // has to keep the three choices and fill in only the missing one.
        prefs.edit().putInt("USER_SETTING_UNIT_HEIGHT_TYPE", 1).putInt("USER_SETTING_UNIT_WEIGHT_TYPE", 1)
                .putInt("USER_SETTING_UNIT_VOLUME_TYPE", 1).commit();

        AppTestSupport.launch();

        assertEquals(1, prefs.getInt("USER_SETTING_UNIT_HEIGHT_TYPE", -1));
        // Temperature had no value, so it gets the en_US default 3, while height keeps the preset
        // 1 instead of being overwritten with 3.
        assertEquals(3, prefs.getInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", -1));
    }

    @Test
    public void inAppLanguageIsUsedAndAChangeRebuildsTheMainScreen() {
        // The in-app language is set before launch and differs from the en_US system language, so
        // a German locale can only come from this preference.
        prefs.edit().putString("CURRENT_LANGUAGE", "de_DE").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs anything the activity posted during setup before the locale and the units
        // are read.
        ShadowLooper.idleMainLooper();
        MainActivity first = controller.get();

        assertEquals(Locale.GERMANY, locale(first));
        // The unit defaults follow the in-app language rather than the system one: German yields
        // weight type 1 where en_US would yield 3.
        assertEquals(1, prefs.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", -1));

        // The language is changed while the activity exists; pausing and resuming it then makes
        // the controller hold a new MainActivity in the Russian locale.
        prefs.edit().putString("CURRENT_LANGUAGE", "ru_RU").commit();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        // Identity comparison: a recreated activity is a different object, while an activity that
        // was only resumed would be the same one.
        assertTrue(controller.get() != first);
        assertEquals(new Locale("ru", "RU"), locale(controller.get()));
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // The JVM-wide handler is saved and then restored in finally, so the collecting handler
        // installed here does not leak into later tests.
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            // The application is constructed after this handler is in place; the asserts then
            // expect the crash to be logged and to reach this handler exactly once.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
            new BCareApplication();
            // The nanoTime suffix makes the message unique, so logFileWith finds the log of this
            // run and not one left by an earlier test.
            IllegalStateException crash = new IllegalStateException("crash-" + System.nanoTime());
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            // Join returns only after the worker has died, and the uncaught exception is
            // dispatched on the worker before that, so the list and the log file are complete
            // here.
            worker.join();

            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            // The log entry must begin with the version header line, not merely contain the
            // message somewhere.
            assertTrue(logFileWith(crash.getMessage()).startsWith("*********** Version:1.20.1 ***********"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        }
    }

    @Test
    public void firstChildFromTheWelcomeScreenOpensTheMainMenu() {
        MainActivity welcome = AppTestSupport.launch();
        welcome.findViewById(R.id.firstStartButtonNewChild).performClick();
        // The welcome button starts ChildrenActivity; follow hands back that started screen so the
        // test keeps working on it.
        ChildrenActivity form = AppTestSupport.follow(welcome);

        type(form, R.id.childDataFirstname, "Anna");
        // Three months before today, so the birthday lies in the past.
        Calendar birthday = monthsAgo(3);
        pickBirthday(form, birthday);
        form.findViewById(R.id.childrenDataButtonSave).performClick();
        // Idling runs the work posted by the save, after which the child is stored and the next
        // screen has been started.
        ShadowLooper.idleMainLooper();

        // Anna is the only child this test stores, so she is at index 0.
        Child anna = children.getChildren().get(0);
        assertEquals("Anna", anna.getFirstname());
        assertSameDay(birthday, anna.getBirthday());
        // Saving the first child leads to MainActivity, with the main selection fragment attached
        // under its tag.
        MainActivity main = AppTestSupport.follow(form);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(
                MainActivity.FRAGMENT_PREFIX_TAG_MAIN_SELECTION) instanceof MainSelectionFragment);
    }

    @Test
    public void childrenFormIsShownInTheAppLanguage() {
        // German is set as the in-app language before launch, so the form must show German strings
        // although the system language is English.
        prefs.edit().putString("CURRENT_LANGUAGE", "de_DE").commit();
        MainActivity welcome = AppTestSupport.launch();
        welcome.findViewById(R.id.firstStartButtonNewChild).performClick();
        ChildrenActivity form = AppTestSupport.follow(welcome);

        TextSwitcher title = form.findViewById(R.id.toolbarTitle);
        // The toolbar title is a TextSwitcher, so the shown text is read from its current child
        // view.
        assertEquals("Neues Kind", ((TextView) title.getCurrentView()).getText().toString());
        assertEquals("Speichern", ((TextView) form.findViewById(R.id.childrenDataButtonSave)).getText().toString());
    }

    @Test
    public void childrenListShowsTheChildrenAndTheAddButtonAddsOne() {
        // Mia is stored directly through the support class, so the list has one row before
        // anything is added.
        AppTestSupport.storeChild("Mia", 5, false);
        // The children screen is opened from the launcher's drawer entry.
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        assertEquals(List.of("Mia"), rowNames(list));

        // The add button switches the same activity to an empty form; settle lets the switch
        // finish before the fields are typed.
        list.findViewById(R.id.childAddFAB).performClick();
        settle();
        type(list, R.id.childDataFirstname, "Ben");
        type(list, R.id.childDataName, "Miller");
        list.findViewById(R.id.childDataGenderMale).performClick();
        Calendar birthday = monthsAgo(20);
        pickBirthday(list, birthday);
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        // Ben is looked up by first name, so this check does not depend on the order of
        // getChildren.
        Child ben = children.getChildren().stream().filter(c -> c.getFirstname().equals("Ben")).findFirst().get();
        assertTrue(ben.isMale());
        assertEquals("Miller", ben.getName());
        assertSameDay(birthday, ben.getBirthday());
        // The save also sets a preference flag marking that child data changed.
        assertTrue(prefs.getBoolean("CHILD_DATA_CHANGED", false));
        // Back on the form returns to the list, which must now show Ben and then Mia in this
        // order.
        leaveForm(list);
        assertEquals(List.of("Ben", "Mia"), rowNames(list));
    }

    @Test
    public void editingAStoredChildUpdatesIt() {
        AppTestSupport.storeChild("Mia", 5, false);
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        // Opening a stored child shows its data unchanged, so save starts disabled until something
        // is edited.
        openRow(list, 0);
        assertFalse(list.findViewById(R.id.childrenDataButtonSave).isEnabled());

        type(list, R.id.childDataFirstname, "Mila");
        Calendar birthday = monthsAgo(6);
        pickBirthday(list, birthday);
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        Child stored = children.getChildren().get(0);
        // Exactly one child is stored, so the edit updated Mia instead of adding a second child.
        assertEquals(1, children.getChildren().size());
        assertEquals("Mila", stored.getFirstname());
        assertSameDay(birthday, stored.getBirthday());
    }

    @Test
    public void pickingTheStoredBirthdayAgainAfterAnotherDateKeepsIt() {
        Child mia = AppTestSupport.storeChild("Mia", 5, false);
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        openRow(list, 0);

        // Another date is picked first and then the stored birthday again; the save must keep the
        // stored day and not the date picked in between.
        pickBirthday(list, monthsAgo(6));
        pickBirthday(list, mia.getBirthday());
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        assertSameDay(mia.getBirthday(), children.getChildren().get(0).getBirthday());
    }

    @Test
    public void formRequiresAFirstNameUniqueAmongTheOthersAndABirthday() {
        AppTestSupport.storeChild("Mia", 5, false);
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        list.findViewById(R.id.childAddFAB).performClick();
        settle();

        // A first name made only of spaces counts as missing, and no birthday was picked, so one
        // dialog lists both messages in this order; listDialogMessages also closes it.
        type(list, R.id.childDataFirstname, "   ");
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(list.getString(R.string.text_child_missing_firstname),
                list.getString(R.string.text_child_missing_birthday)), listDialogMessages());

        // The case differs from the stored Mia; the test expects the uniqueness check to ignore
        // case and reject the name with only the name-in-use message.
        type(list, R.id.childDataFirstname, "mIA");
        pickBirthday(list, monthsAgo(2));
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(list.getString(R.string.text_child_firstname_already_in_use)), listDialogMessages());

        // Neither of the rejected saves added a child.
        assertEquals(1, children.getChildren().size());
    }

    @Test
    public void deletingAChildMovesTheSelectionToARemainingOne() {
        Child mia = AppTestSupport.storeChild("Mia", 5, false);
        Child ben = AppTestSupport.storeChild("Ben", 2, true);
        // Mia is made the selected child and is the one deleted below, so the selection has to
        // move.
        prefs.edit().putInt("LAST_SELECTED_CHILD_ID", mia.getId()).commit();
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        // Row 1 is Mia, as the asserts below expect her to be gone; the list shows Ben first.
        openRow(list, 1);

        list.findViewById(R.id.childrenDataButtonDelete).performClick();
        ShadowLooper.idleMainLooper();
        // The delete button only asks; the child is removed once the dialog's confirmation button
        // is pressed.
        pressDialogButton(R.id.dialogButtonConfirmation);
        settle();

        assertNull(children.getChild(mia.getId()));
        // The selected id moves to Ben, the only child left, the list drops Mia's row and the
        // children screen stays open.
        assertEquals(ben.getId(), prefs.getInt("LAST_SELECTED_CHILD_ID", -1));
        assertEquals(List.of("Ben"), rowNames(list));
        assertFalse(list.isFinishing());
    }

    @Test
    public void deletingAChildCancelsItsReminderAlarms() {
        Child mia = AppTestSupport.storeChild("Mia", 5, false);
        // A task with a finished bottle activity is stored for Mia before the reminders are set
        // up.
        Task<EatTaskActivity> task = new ServiceTask(RuntimeEnvironment.getApplication()).createTask(new Task<EatTaskActivity>(mia.getId(), ETaskType.EAT));
        EatTaskActivity bottle = new EatTaskActivity(task.getId(), EEatType.BOTTLE, Calendar.getInstance());
        bottle.setEndTime(Calendar.getInstance()); // a bottle just given
        new ServiceEatTaskActivity(RuntimeEnvironment.getApplication()).createTaskActivity(bottle);
        // 3 * 3600000L is three hours in milliseconds.
        AppTestSupport.storeTaskReminder(mia, ETaskActivityType.BOTTLE, 3 * 3600000L, true);
        // The checkup lies ten days ahead: 10 * 24 * 3600000 ms.
        AppTestSupport.storeCheckup(mia, "U5", System.currentTimeMillis() + 10 * 24 * 3600000L, true);
        // The task reminder and the checkup each leave one alarm, which this count of 2 checks
        // before the delete.
        assertEquals(2, AppTestSupport.alarms().size());
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        AppTestSupport.shareSystemService(list, Context.ALARM_SERVICE);
        openRow(list, 0);

        list.findViewById(R.id.childrenDataButtonDelete).performClick();
        ShadowLooper.idleMainLooper();
        pressDialogButton(R.id.dialogButtonConfirmation);
        settle();

        assertNull(children.getChild(mia.getId()));
        // After the delete no alarm is left, so both of Mia's alarms were cancelled.
        assertTrue(AppTestSupport.alarms().isEmpty());
    }

    @Test
    public void leavingTheFormWithChangesAsksWhetherToSave() {
        AppTestSupport.storeChild("Mia", 5, false);
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);

        openRow(list, 0);
        type(list, R.id.childDataFirstname, "Mara");
        // Back with an unsaved name change opens a save question; cancel discards the change and
        // returns to the visible list.
        list.onBackPressed();
        ShadowLooper.idleMainLooper();
        pressDialogButton(R.id.dialogButtonCancel);
        settle();
        assertEquals("Mia", children.getChildren().get(0).getFirstname());
        assertEquals(View.VISIBLE, list.findViewById(R.id.childrenList).getVisibility());

        openRow(list, 0);
        type(list, R.id.childDataFirstname, "Mara");
        list.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Confirmation stores the edited name and also returns to the list.
        pressDialogButton(R.id.dialogButtonConfirmation);
        settle();
        assertEquals("Mara", children.getChildren().get(0).getFirstname());
        assertEquals(View.VISIBLE, list.findViewById(R.id.childrenList).getVisibility());

        // without changes the form closes without a question
        openRow(list, 0);
        // The latest dialog is captured before back; had back asked again, a newer dialog would
        // replace it and assertSame would fail.
        Dialog lastQuestion = ShadowDialog.getLatestDialog();
        list.onBackPressed();
        settle();
        assertSame(lastQuestion, ShadowDialog.getLatestDialog());
        // A form closed without changes is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.childDataLayout).getVisibility());
    }

    @Test
    public void savingAChildCreatesItsCheckupRemindersAndABirthdayChangeMovesThem() {
        // A 12-hour setting in system settings makes the alarm time field show 12:30 as 12:30 PM.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        MainActivity welcome = AppTestSupport.launch();
        welcome.findViewById(R.id.firstStartButtonNewChild).performClick();
        ChildrenActivity form = AppTestSupport.follow(welcome);
        type(form, R.id.childDataFirstname, "Anna");
        Calendar birthday = monthsAgo(12);
        pickBirthday(form, birthday);
        // Clicking the checkbox row opens a confirmation dialog, which is confirmed before the
        // checkup alarm fields are used.
        form.findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).performClick();
        ShadowLooper.idleMainLooper();
        pressDialogButton(R.id.dialogButtonConfirmation);
        // off and on again: the form shows the defaults again, and the country the spinner shows stays
        type(form, R.id.childDataCheckupAlarmsDaysEditText, "2");
        // The days field was set to 2 just before, so after switching off and on again the field
        // must hold the default 4.
        form.findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).performClick();
        form.findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).performClick();
        // The two clicks are followed by a single confirmation, matching a dialog that appears
        // when the option is switched on.
        pressDialogButton(R.id.dialogButtonConfirmation);
        assertEquals("4", ((EditText) form.findViewById(R.id.childDataCheckupAlarmsDaysEditText)).getText().toString());
        form.findViewById(R.id.childDataCheckupAlarmsTimeEditText).performClick();
        ShadowLooper.idleMainLooper();
        // The time picker opened by the field is the latest dialog; updateTime sets 12:30 and the
        // positive button applies it.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(12, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("12:30 PM", ((EditText) form.findViewById(R.id.childDataCheckupAlarmsTimeEditText)).getText().toString());
        // The spinner's selected item is a Locale whose country must equal the default locale's;
        // the saved reminders must carry the same country.
        Locale shown = (Locale) ((Spinner) form.findViewById(R.id.childDataCheckupAlarmsCountrySpinner)).getSelectedItem();
        assertEquals(Locale.getDefault().getCountry(), shown.getCountry());
        form.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        Child anna = children.getChildren().get(0);
        // Reminders are read back for Anna, and the first one's time of day must be the 12:30
        // picked above.
        ServiceCheckupReminder reminders = new ServiceCheckupReminder(form);
        List<CheckupReminder> created = reminders.getCheckupReminders(anna.getId());
        assertFalse(created.isEmpty());
        assertEquals(shown.getCountry(), created.get(0).getCountry().getCountry());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(created.get(0).getTime());
        assertEquals(12, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));

        MainActivity main = AppTestSupport.follow(form);
        main.findViewById(R.id.sideMenuHeaderRowEditChildButton).performClick();
        ChildrenActivity edit = AppTestSupport.follow(main);
        // The birthday moves two days later, so each checkup reminder must move by two days too
        // and moved.get(0) must equal created.get(0) plus two days.
        birthday.add(Calendar.DAY_OF_MONTH, 2);
        pickBirthday(edit, birthday);
        edit.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        List<CheckupReminder> moved = reminders.getCheckupReminders(anna.getId());
        assertEquals(created.size(), moved.size());
        // Adding two calendar days keeps the time of day, so 12:30 on one day becomes 12:30 two
        // days later.
        first.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(first.getTimeInMillis(), moved.get(0).getTime());
        // After the move, the last dialog shows the message for checkup dates that lie in the
        // past.
        assertEquals(edit.getString(R.string.dialog_child_birthday_update_checkup_date_in_the_past),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageDialogMessageText)).getText().toString());
    }

    /**
     * Native graphics mode gives real bitmap decoding, drawing and pixel reads, which the colour
     * checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPictureIsCroppedTwoToOneAndShownOnTheMainScreenAndInTheDrawer() throws Exception {
        MainActivity welcome = AppTestSupport.launch();
        welcome.findViewById(R.id.firstStartButtonNewChild).performClick();
        ChildrenActivity form = AppTestSupport.follow(welcome);
        type(form, R.id.childDataFirstname, "Anna");
        pickBirthday(form, monthsAgo(3));

        // Take photo starts an image capture intent that carries the output URI for the picture.
        form.findViewById(R.id.childrenDataButtonTakePhoto).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo to the file behind the URI the app offered
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last path segment of the output URI names the file in the app's tmp folder.
        File photo = new File(DaoFiles.getTmpFolder(form), output.getLastPathSegment());
        writeSensorPhoto(photo);
        // Robolectric's ParcelFileDescriptor cannot be closed on JDK 17 without
        // --add-opens java.base/java.io, so the provider's file is handed over as the provider would
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(output, () -> open(photo));
        // RESULT_OK without data, as the camera answers when it wrote the picture to EXTRA_OUTPUT.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // The camera result opened the crop screen; cropAndReturn completes it and feeds its
        // result back to the form.
        cropAndReturn(form);
        form.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        String picture = children.getChildren().get(0).getProfilImageName();
        // Profile pictures are stored under "bcare/profil images" on external storage, named by
        // the child's profile image name.
        File stored = new File(Environment.getExternalStorageDirectory(), "bcare/profil images/" + picture);
        Bitmap saved = BitmapFactory.decodeStream(open(stored));
        // Width over height must be 2 within 0.02, the 2:1 crop ratio.
        assertEquals(2.0, saved.getWidth() / (double) saved.getHeight(), 0.02);
        // upright: the photo's top half above its bottom half
        assertColour(PHOTO_COLOUR, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 4));
        assertColour(Color.BLUE, saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 3 / 4));
        MainActivity main = AppTestSupport.follow(form);
        // Both the toolbar image and the drawer header image must show the photo's colour.
        assertShowsPhoto(main.findViewById(R.id.toolbarChildImage));
        assertShowsPhoto(main.findViewById(R.id.sideMenuHeaderRowFullChildImage));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsCroppedAndBecomesTheProfilePicture() {
        AppTestSupport.storeChild("Mia", 5, false);
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        openRow(list, 0);

        // Add photo starts a gallery pick for any image type.
        list.findViewById(R.id.childrenDataButtonAddPhoto).performClick();
        Intent gallery = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // the gallery answers with a media store content URI
        Uri picked = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A uniform 600x600 photo, compressed to JPEG at quality 95, is served for the picked URI.
        photo(600, 600).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        shadowOf(list.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();

        // The crop screen is started with the picked URI itself as its data.
        assertEquals(picked, cropAndReturn(list));
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        String picture = children.getChildren().get(0).getProfilImageName();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "bcare/profil images/" + picture).isFile());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsTurnedUprightAsACameraPictureIs() throws Exception {
        AppTestSupport.storeChild("Mia", 5, false);
        ChildrenActivity list = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        openRow(list, 0);
        list.findViewById(R.id.childrenDataButtonAddPhoto).performClick();
        // The same sideways photo as in the camera test is served from a gallery content URI, and
        // the saved picture must be upright here too.
        Uri picked = Uri.parse("content://media/external/images/media/43");
        File photo = new File(list.getFilesDir(), "sideways.jpg");
        writeSensorPhoto(photo);
        shadowOf(list.getContentResolver()).registerInputStreamSupplier(picked, () -> open(photo));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();

        cropAndReturn(list);
        list.findViewById(R.id.childrenDataButtonSave).performClick();
        ShadowLooper.idleMainLooper();

        String picture = children.getChildren().get(0).getProfilImageName();
        Bitmap saved = BitmapFactory.decodeStream(open(new File(Environment.getExternalStorageDirectory(), "bcare/profil images/" + picture)));
        assertColour(PHOTO_COLOUR, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 4));
        assertColour(Color.BLUE, saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 3 / 4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void diaryPictureIsCroppedFreelyOnAScreenInTheCallersColours() throws Exception {
        AppTestSupport.storeChild("Mia", 5, false);
        MainActivity main = AppTestSupport.launch();
        // The main screen's custom toolbar action asks first; after confirmation it starts the
        // camera.
        main.findViewById(R.id.toolbarButtonCustomAction).performClick();
        ShadowLooper.idleMainLooper();
        pressDialogButton(R.id.dialogButtonConfirmation);
        Intent camera = shadowOf(main).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(DaoFiles.getTmpFolder(main), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            photo(800, 600).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(output, () -> open(photo));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        CropImageActivity crop = AppTestSupport.follow(main);
        // The crop screen's status bar colour must equal the calling screen's statusbar colour
        // resource.
        assertEquals(main.getResources().getColor(R.color.color_statusbar), crop.getWindow().getStatusBarColor());
        // No aspect extra is passed, so the crop is free.
        assertFalse(crop.getIntent().hasExtra("de.quamerix.bcare.activities.constants.crop_image_aspect_x"));
        crop.findViewById(R.id.cropImageReady).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The path of the returned EXTRA_OUTPUT URI must name an existing file.
        Uri cropped = shadowOf(crop).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(cropped.getPath()).isFile());
    }

    // ---------------------------------------------------------------------------------------------

    /** Crops the picture on the crop screen the form opened, hands the result back and returns the picture's URI. */
    private static Uri cropAndReturn(ChildrenActivity form) {
        // The form asks for a 2:1 crop through the aspect_x and aspect_y extras; the default 0
        // makes a missing extra fail.
        CropImageActivity crop = AppTestSupport.follow(form);
        assertEquals(2, crop.getIntent().getIntExtra("de.quamerix.bcare.activities.constants.crop_image_aspect_x", 0));
        assertEquals(1, crop.getIntent().getIntExtra("de.quamerix.bcare.activities.constants.crop_image_aspect_y", 0));
        // The ready button finishes the crop screen with RESULT_OK.
        crop.findViewById(R.id.cropImageReady).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is passed to the form through receiveResult, with the crop screen's own
        // starting intent as the request.
        shadowOf(form).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Returns the URI the crop screen was started with.
        return crop.getIntent().getData();
    }

    /**
     * Turns the checked IOException into an AssertionError, so the helper can be used inside the
     * stream supplier lambdas.
     */
    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Colour of the photo's upper part; the tests compare pixels against it.
     */
    private static final int PHOTO_COLOUR = Color.rgb(20, 200, 40);

    /**
     * A solid ARGB_8888 bitmap filled entirely with PHOTO_COLOUR.
     */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOUR);
        return bitmap;
    }

    private static void assertShowsPhoto(ImageSwitcher image) {
        // Robolectric's ViewAnimator shadow keeps its own displayed index, so the real switcher
        // fills the same child each time: the image set last is the one child holding a drawable
        Drawable drawable = ((ImageView) image.getChildAt(1)).getDrawable();
        // Child 0 must hold no drawable, which shows that child 1 is the one that was filled.
        assertNull(((ImageView) image.getChildAt(0)).getDrawable());
        // The drawable is either a plain or a rounded bitmap drawable; its pixel at half width and
        // a quarter of the height lies in the photo's upper part.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : ((RoundedBitmapDrawable) drawable).getBitmap();
        assertColour(PHOTO_COLOUR, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4));
    }

    /**
     * Each channel must lie within 12 of the expected value, which allows for JPEG compression and
     * scaling.
     */
    private static void assertColour(int expected, int pixel) {
        assertEquals(Color.red(expected), Color.red(pixel), 12);
        assertEquals(Color.green(expected), Color.green(pixel), 12);
        assertEquals(Color.blue(expected), Color.blue(pixel), 12);
    }

    /**
     * A camera photo as the sensor stores it: landscape, with the EXIF orientation saying it is to
     * be turned 90 degrees clockwise, so its left half (PHOTO_COLOUR) is the top and its right half
     * (blue) the bottom.
     */
    private static void writeSensorPhoto(File file) throws IOException {
        // The left half from 0 to 400 keeps PHOTO_COLOUR and the right half from 400 to 800 is
        // painted blue.
        Bitmap bitmap = photo(800, 600);
        new Canvas(bitmap).drawRect(400, 0, 800, 600, paint(Color.BLUE));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation is added to the saved file afterwards through ExifInterface, while the
        // pixels themselves stay landscape.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private static Paint paint(int colour) {
        Paint paint = new Paint();
        paint.setColor(colour);
        return paint;
    }

    private void launchAndWaitForInstallationFiles() throws InterruptedException {
        // Threads that exist before the launch are recorded, so only threads started by the launch
        // are joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AppTestSupport.launch();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // New threads whose names begin with "Thread-", the default naming, are joined for up
            // to 10 seconds each.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    /**
     * The primary locale of the activity's resource configuration, the one its strings are
     * resolved in.
     */
    private static Locale locale(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    private static String logFileWith(String text) throws Exception {
        // Searches each file in the log folder and returns the whole content of the first one
        // containing the text; a missing folder or no match fails the test.
        File[] logs = new File(DataConstants.APP_LOG_PATH).listFiles();
        assertNotNull(logs);
        for (File log : logs) {
            String content = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            if (content.contains(text)) {
                return content;
            }
        }
        throw new AssertionError("no log file with " + text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Today minus the given months; Calendar clamps the day, so day 31 moved into a 30-day month
     * becomes day 30.
     */
    private static Calendar monthsAgo(int months) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -months);
        return date;
    }

    /**
     * Compares the two through DateTimeUtils.getDate rather than Calendar.equals, since the picked
     * and stored calendars need not share the time of day or other fields.
     */
    private static void assertSameDay(Calendar expected, Calendar actual) {
        assertEquals(DateTimeUtils.getDate(expected), DateTimeUtils.getDate(actual));
    }

    /**
     * Clicking the birthday field opens a DatePickerDialog, which becomes the latest dialog once
     * the looper is idled.
     */
    private static void pickBirthday(Activity activity, Calendar date) {
        activity.findViewById(R.id.childDataBirthday).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what updateDate expects.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads each adapter item of the message list as a string.
     */
    private static List<String> listDialogMessages() {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.messageDialogMessageList);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add((String) list.getAdapter().getItem(i));
        }
        // The dialog is confirmed after reading, so the next save can open a new one.
        pressDialogButton(R.id.dialogButtonConfirmation);
        return messages;
    }

    /**
     * Only rows that are laid out are children of the RecyclerView, so this reads the visible rows
     * after settle has applied the last change.
     */
    private static List<String> rowNames(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.childrenList);
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.childRowName)).getText().toString();
            // Only the first word of a row is kept, so a row reading "Mia Miller" gives "Mia".
            names.add(name.split(" ")[0]);
        }
        return names;
    }

    /**
     * The position is the index among the laid-out child views, not an adapter position.
     */
    private static void openRow(Activity activity, int position) {
        RecyclerView rows = activity.findViewById(R.id.childrenList);
        settle();
        rows.getChildAt(position).performClick();
        settle();
    }

    /**
     * Back on the form returns to the list, and settle lets the list show before it is read.
     */
    private static void leaveForm(Activity activity) {
        activity.onBackPressed();
        settle();
    }
}

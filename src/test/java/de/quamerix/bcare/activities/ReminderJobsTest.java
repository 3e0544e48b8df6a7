/*
 * Robolectric tests of the task and checkup reminder screens, opened through the main screen's
 * drawer. They check what the reminder services store and what reaches Robolectric's AlarmManager.
 * A task reminder's alarm is expected at the end of the child's last bottle feeding plus the
 * reminder's interval, and a checkup's alarm at its own date and time. Each test starts from one
 * stored child, Anna, opens a screen with openFromDrawer and works the pickers and dialogs, with
 * idle() after each step so posted work and slide animations finish. Helpers compute dates at a
 * fixed 09:30 and read back the single stored reminder or alarm.
 */
package de.quamerix.bcare.activities;

import static de.quamerix.bcare.AppTestSupport.alarms;
import static de.quamerix.bcare.AppTestSupport.onlyAlarm;
import static de.quamerix.bcare.AppTestSupport.rowWithText;
import static de.quamerix.bcare.AppTestSupport.storeCheckup;
import static de.quamerix.bcare.AppTestSupport.storeTaskReminder;
import static de.quamerix.bcare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.receivers.AlarmReceiver;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;

/**
 * Jobs of the reminder screens, opened from the launcher's drawer, with Robolectric's AlarmManager
 * as the system's.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * One hour in milliseconds, the unit of reminder intervals and alarm times.
     */
    private static final long HOUR = 3600000L;
    /**
     * Alarm intent extra: a task reminder puts its task type id here, and a checkup puts its name.
     */
    private static final String ALARM_FOR = "de.quamerix.bcare.activities.constants.alarm_for";
    private static final String SOUND = "/internal/audio/media/45";

    private Context app;
    private Child anna;

    @Before
    public void setUp() {
        AppTestSupport.allowStorageAndCamera();
        app = RuntimeEnvironment.getApplication();
        // Anna is stored before each test, and the single-reminder helpers read her reminders.
        anna = AppTestSupport.storeChild("Anna", 3, false);
    }

    @Test
    public void switchingChildShowsTheirReminders() {
        storeTaskReminder(anna, ETaskActivityType.BOTTLE, 3 * HOUR, true);
        Child ben = AppTestSupport.storeChild("Ben", 5, true);
        // Each child gets a different reminder type, so the list shows whose reminders are loaded.
        storeTaskReminder(ben, ETaskActivityType.PLAY, HOUR, true);
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);

        screen.findViewById(R.id.toolbarChildImage).performClick();
        idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rowWithText(popup.findViewById(R.id.toolbarChildSelectionRecyclerView), R.id.toolbarChildSelectionRowName, "Ben").performClick();
        idle();

        // Exactly one row, Ben's play reminder, means Anna's bottle reminder left the list after
        // the switch.
        assertRows(screen, app.getString(R.string.text_task_play));
    }

    @Test
    public void soundPathOfAUriNoProviderAnswersIsNull() {
        // No provider answers for the media authority in this test, so the title or path lookup
        // yields null rather than throwing.
        assertNull(DaoFiles.getStringFromUri(Uri.parse("content://media" + SOUND), app));
    }

    @Test
    public void createTaskReminderWithSoundSetsAlarmAfterLastBottle() {
        Robolectric.setupContentProvider(MediaTitles.class, MediaStore.AUTHORITY);
        // The bottle ended 60 minutes ago, so a 3-hour reminder fires at the bottle's end plus 3
        // hours, two hours from now.
        Calendar bottleEnd = storeBottleEnded(anna, 60);
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);

        screen.findViewById(R.id.baseReminderAddFAB).performClick();
        idle();
        Spinner type = screen.findViewById(R.id.taskReminderTaskType);
        // Selects the spinner entry holding the BOTTLE constant, found by its position.
        type.setSelection(positionOf(type, ETaskActivityType.BOTTLE));
        idle();
        // Three hours and zero minutes is the interval; it is stored as 3 × 3,600,000 = 10,800,000
        // ms.
        setDuration(screen, 3, 0);
        screen.findViewById(R.id.taskReminderDataSoundAddButton).performClick();
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media" + SOUND)));
        assertEquals("Chime", ((TextView) screen.findViewById(R.id.taskReminderDataSound)).getText().toString());
        screen.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();

        TaskReminder stored = onlyTaskReminder();
        assertEquals(ETaskActivityType.BOTTLE, stored.getAlarmForTaskType());
        assertEquals(3 * HOUR, stored.getTime());
        assertEquals(SOUND, stored.getSoundUri());
        assertEquals("Chime", stored.getSoundName());
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The screen computes the trigger from the stored bottle's end, whose milliseconds were
        // zeroed, so the times match exactly.
        assertEquals(bottleEnd.getTimeInMillis() + 3 * HOUR, alarm.triggerAtTime);
        // The PendingIntent's saved intent must target AlarmReceiver and carry the type id, the
        // reminder's id and the sound path.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(ETaskActivityType.BOTTLE.getId(), intent.getIntExtra(ALARM_FOR, 0));
        assertEquals(stored.getId(), intent.getIntExtra("de.quamerix.bcare.activities.constants.alarm_id", 0));
        assertEquals(SOUND, intent.getStringExtra("de.quamerix.bcare.activities.constants.alarm_sound"));
    }

    @Test
    public void editTaskReminderPreselectsItsSoundAndMovesItsAlarm() {
        Calendar bottleEnd = storeBottleEnded(anna, 60);
        TaskReminder reminder = new TaskReminder(anna.getId(), ETaskActivityType.BOTTLE);
        reminder.setTime(3 * HOUR);
        reminder.setSoundUri(SOUND);
        storeTaskReminder(reminder, anna, true);
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);

        // The row is titled with the bottle eat type text; clicking it opens the stored reminder's
        // form.
        row(screen, app.getString(R.string.text_eat_type_bottle)).performClick();
        idle();
        // Save stays disabled until the form has been changed.
        assertFalse(screen.findViewById(R.id.baseReminderButtonSave).isEnabled());
        screen.findViewById(R.id.taskReminderDataSoundAddButton).performClick();
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is opened with the stored path rebuilt into the full content URI as its
        // preselected sound.
        assertEquals(Uri.parse("content://media" + SOUND),
                picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // Cancelling the picker leaves the stored sound as it was.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // 1 h 30 min = 90 × 60,000 = 5,400,000 ms; the alarm moves to the bottle's end plus 90
        // minutes.
        setDuration(screen, 1, 30);
        screen.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();

        assertEquals(90 * 60000L, onlyTaskReminder().getTime());
        assertEquals(bottleEnd.getTimeInMillis() + 90 * 60000L, onlyAlarm().triggerAtTime);
    }

    @Test
    public void reminderWithoutRequiredDataIsRefused() {
        ReminderActivity tasks = openFromDrawer(R.string.menu_task_reminders);
        tasks.findViewById(R.id.baseReminderAddFAB).performClick();
        idle();
        tasks.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();
        // A new task reminder saved without an interval is refused with the missing-time message,
        // and the message is confirmed away.
        assertDialogMessage(R.string.dialog_reminder_missing_time);

        ReminderActivity checkups = openFromDrawer(R.string.menu_checkup_reminders);
        checkups.findViewById(R.id.baseReminderAddFAB).performClick();
        idle();
        // The checkup gets a date and time but no title, so the save is refused for the missing
        // name.
        setCheckupDate(checkups, inDays(3));
        checkups.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();
        assertDialogMessage(R.string.dialog_reminder_missing_name);

        assertTrue(new ServiceTaskReminder(app).getAllTaskReminders(anna.getId(), null).isEmpty());
        assertTrue(new ServiceCheckupReminder(app).getCheckupReminders(anna.getId()).isEmpty());
        // Neither refusal stored anything or scheduled an alarm.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void createCheckupReminderSetsAlarmAtItsTime() {
        ReminderActivity screen = newCheckupTitled("U5");
        // Ten days from now at 09:30:00.000 local time.
        Calendar due = inDays(10);

        setCheckupDate(screen, due);
        screen.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();

        List<CheckupReminder> stored = new ServiceCheckupReminder(app).getCheckupReminders(anna.getId());
        assertEquals(1, stored.size());
        assertEquals("U5", stored.get(0).getCheckupName());
        assertEquals(due.getTimeInMillis(), stored.get(0).getTime());
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
        // For a checkup, the alarm intent carries its name rather than a type id.
        assertEquals("U5", shadowOf(alarm.operation).getSavedIntent().getStringExtra(ALARM_FOR));
        assertRows(screen, "U5");
    }

    /** A new checkup given only an alarm time, no date, is due today at that time. */
    @Test
    public void newCheckupWithOnlyATimeIsDueTodayAtThatTime() {
        ReminderActivity screen = newCheckupTitled("U5");
        // Today at 09:30; only the time picker is used below, so the date must default to today.
        Calendar due = inDays(0);

        screen.findViewById(R.id.checkupReminderDataAlarmTime).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();

        List<CheckupReminder> stored = new ServiceCheckupReminder(app).getCheckupReminders(anna.getId());
        assertEquals(1, stored.size());
        assertEquals(due.getTime(), new Date(stored.get(0).getTime()));
    }

    @Test
    public void renamingCheckupMovesItsAlarmToTheNewName() {
        Calendar due = inDays(10);
        // The stored checkup starts active, so its alarm exists before the screen opens.
        storeCheckup(anna, "U5", due.getTimeInMillis(), true);
        ReminderActivity screen = openFromDrawer(R.string.menu_checkup_reminders);

        row(screen, "U5").performClick();
        idle();
        ((EditText) screen.findViewById(R.id.checkupReminderDataTitle)).setText("U6");
        screen.findViewById(R.id.baseReminderButtonSave).performClick();
        idle();

        assertEquals("U6", new ServiceCheckupReminder(app).getCheckupReminders(anna.getId()).get(0).getCheckupName());
        // onlyAlarm finds exactly one alarm, so the alarm under the old name was replaced, not
        // left beside the new one.
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals("U6", shadowOf(alarm.operation).getSavedIntent().getStringExtra(ALARM_FOR));
    }

    @Test
    public void oldCheckupsAreHiddenUntilAskedFor() {
        // U2 is 20 days past and U5 is 10 days ahead; by default only U5 is listed.
        storeCheckup(anna, "U2", inDays(-20).getTimeInMillis(), true);
        storeCheckup(anna, "U5", inDays(10).getTimeInMillis(), true);
        ReminderActivity screen = openFromDrawer(R.string.menu_checkup_reminders);
        assertRows(screen, "U5");

        // The header row switches showing past checkups on, and the second click switches them off
        // again.
        screen.findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).performClick();
        idle();
        assertRows(screen, "U2", "U5");

        screen.findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).performClick();
        idle();
        assertRows(screen, "U5");
    }

    @Test
    public void deletingReminderAfterYesRemovesItAndItsAlarm() {
        storeBottleEnded(anna, 60);
        storeTaskReminder(anna, ETaskActivityType.BOTTLE, 3 * HOUR, true);
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);
        row(screen, app.getString(R.string.text_eat_type_bottle)).performClick();
        idle();

        screen.findViewById(R.id.baseReminderButtonDelete).performClick();
        idle();
        // "No" keeps both the reminder and its alarm; the two helpers below fail unless exactly
        // one of each remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
        idle();
        onlyTaskReminder();
        onlyAlarm();

        screen.findViewById(R.id.baseReminderButtonDelete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonConfirmation).performClick();
        idle();
        assertTrue(new ServiceTaskReminder(app).getAllTaskReminders(anna.getId(), null).isEmpty());
        assertTrue(alarms().isEmpty());
        // After the last reminder is deleted, the empty-list layout is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baseReminderNoEntriesLayout).getVisibility());
    }

    @Test
    public void switchingReminderOffAndOnCancelsAndSetsItsAlarm() {
        // A bottle feeding is stored first, as in the other tests that expect a task reminder's
        // alarm.
        storeBottleEnded(anna, 60);
        storeTaskReminder(anna, ETaskActivityType.BOTTLE, 3 * HOUR, true);
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);
        // The row's image view switches the reminder on or off without opening its form.
        View toggle = row(screen, app.getString(R.string.text_eat_type_bottle)).findViewById(R.id.reminderRowImageView);

        toggle.performClick();
        idle();
        assertFalse(onlyTaskReminder().isActive());
        // Switching off stores the reminder as inactive and cancels its alarm.
        assertTrue(alarms().isEmpty());

        toggle.performClick();
        idle();
        assertTrue(onlyTaskReminder().isActive());
        // Switching on again stores it as active and schedules exactly one alarm.
        onlyAlarm();
    }

    @Test
    public void leavingChangedReminderAsksWhetherToSave() {
        storeTaskReminder(anna, ETaskActivityType.BOTTLE, 3 * HOUR, true);
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);
        View bottle = row(screen, app.getString(R.string.text_eat_type_bottle));

        bottle.performClick();
        idle();
        setDuration(screen, 2, 0);
        // Leaving a changed form with Back asks whether to save. Cancel keeps the stored 3 hours;
        // confirm stores the new 2 hours. Either way the screen returns to the list.
        screen.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
        idle();
        assertEquals(3 * HOUR, onlyTaskReminder().getTime());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baseReminderBaseListLayout).getVisibility());

        bottle.performClick();
        idle();
        setDuration(screen, 2, 0);
        screen.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonConfirmation).performClick();
        idle();
        assertEquals(2 * HOUR, onlyTaskReminder().getTime());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baseReminderBaseListLayout).getVisibility());
    }

    @Test
    public void reminderScreensAreLockedAfterTrialUntilFullVersion() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("FIRST_INSTALL_DATE", System.currentTimeMillis() - 15 * 24 * HOUR).commit();
        ReminderActivity locked = openFromDrawer(R.string.menu_task_reminders);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.baseReminderDisabled).getVisibility());

        // With the full version set, a reminder screen opened afterwards hides the overlay.
        new AccessibilityManager(app).setIsFullVersion(true);
        ReminderActivity open = openFromDrawer(R.string.menu_checkup_reminders);
        assertEquals(View.INVISIBLE, open.findViewById(R.id.baseReminderDisabled).getVisibility());
    }

    @Test
    public void diaryPictureFromReminderToolbarGoesToCropping() {
        ReminderActivity screen = openFromDrawer(R.string.menu_task_reminders);

        screen.findViewById(R.id.toolbarButtonCustomAction).performClick();
        idle();
        // The toolbar's custom action first asks for confirmation and then starts the camera for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonConfirmation).performClick();
        idle();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An OK result with no data is enough for the screen to start the crop activity next.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no cropping started", crop);
        assertEquals(new ComponentName(app, CropImageActivity.class), crop.getComponent());
    }

    /** Opens the checkup reminders from the drawer and starts a new checkup with the given title. */
    private ReminderActivity newCheckupTitled(String title) {
        ReminderActivity screen = openFromDrawer(R.string.menu_checkup_reminders);
        screen.findViewById(R.id.baseReminderAddFAB).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.checkupReminderDataTitle)).setText(title);
        return screen;
    }

    private ReminderActivity openFromDrawer(int entry) {
        MainActivity main = AppTestSupport.launch();
        ReminderActivity screen = AppTestSupport.openDrawerEntry(main, entry);
        // After this call, alarms that the screen sets are the ones alarms() and onlyAlarm() read
        // back.
        AppTestSupport.shareSystemService(screen, Context.ALARM_SERVICE);
        // The idle lets the reminder list load and lay out before a test looks at it.
        idle();
        return screen;
    }

    /** Runs what is due on the main looper, including the screens' slide animations. */
    private static void idle() {
        // Advances the main looper's clock by two seconds, which runs delayed posts such as slide
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String title(Activity screen) {
        TextSwitcher title = screen.findViewById(R.id.toolbarTitle);
        return ((TextView) title.getCurrentView()).getText().toString();
    }

    private static void setDuration(Activity screen, int hours, int minutes) {
        // The interval is set through this field's time picker, so the hours and minutes become
        // the reminder's interval.
        screen.findViewById(R.id.taskReminderDataStartDate).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sets the checkup's date and then its time, in two pickers. Each picker is confirmed with its
     * positive button and followed by an idle.
     */
    private static void setCheckupDate(Activity screen, Calendar due) {
        screen.findViewById(R.id.checkupReminderDataAlarmDate).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.checkupReminderDataAlarmTime).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertDialogMessage(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the latest dialog's message and then confirms it, so the next step starts with no
        // dialog open.
        assertEquals(app.getString(message), text(dialog, R.id.messageDialogMessageText));
        dialog.findViewById(R.id.dialogButtonConfirmation).performClick();
        idle();
    }

    private static void assertRows(Activity screen, String... titles) {
        RecyclerView list = screen.findViewById(R.id.baseReminderList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row count must equal the number of titles, and each title must then be found, so a
        // missing or extra row fails.
        assertEquals(titles.length, list.getChildCount());
        for (String title : titles) {
            row(screen, title);
        }
    }

    private static View row(Activity screen, String title) {
        return rowWithText(screen.findViewById(R.id.baseReminderList), R.id.reminderRowTitle, title);
    }

    private TaskReminder onlyTaskReminder() {
        List<TaskReminder> stored = new ServiceTaskReminder(app).getAllTaskReminders(anna.getId(), null);
        assertEquals(1, stored.size());
        return stored.get(0);
    }

    private static int positionOf(Spinner spinner, ETaskActivityType type) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Identity comparison works because the spinner holds the enum constants themselves.
            if (spinner.getAdapter().getItem(i) == type) {
                return i;
            }
        }
        throw new AssertionError("no spinner entry " + type);
    }

    /**
     * Shifts today by the given number of days and fixes the time at 09:30:00.000. For example,
     * inDays(-20) is 20 days ago at 09:30 and inDays(0) is today at 09:30. Results therefore do
     * not depend on the current time of day.
     */
    private static Calendar inDays(int days) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, days);
        due.set(Calendar.HOUR_OF_DAY, 9);
        due.set(Calendar.MINUTE, 30);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        return due;
    }

    /** A finished bottle feeding of the child, stored through the app's task services. */
    private Calendar storeBottleEnded(Child child, int minutesAgo) {
        // An EAT task is created first; the bottle activity below is attached to its id.
        Task<EatTaskActivity> task = new ServiceTask(app).createTask(new Task<EatTaskActivity>(child.getId(), ETaskType.EAT));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, -minutesAgo);
        // Milliseconds are zeroed so the returned end time can be compared exactly with alarm
        // trigger times.
        end.set(Calendar.MILLISECOND, 0);
        Calendar start = (Calendar) end.clone();
        // The feeding lasted 15 minutes; only its end time enters the alarm checks.
        start.add(Calendar.MINUTE, -15);
        EatTaskActivity bottle = new EatTaskActivity(task.getId(), EEatType.BOTTLE, start);
        bottle.setEndTime(end);
        new ServiceEatTaskActivity(app).createTaskActivity(bottle);
        return end;
    }

    /** Stand-in for the device's media store: every sound it is asked about is titled "Chime". */
    public static class MediaTitles extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.TITLE});
            cursor.addRow(new Object[] {"Chime"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations return null or 0, so nothing is stored or changed through this
            // provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

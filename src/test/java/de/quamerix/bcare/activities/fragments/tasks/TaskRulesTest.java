/*
 * Robolectric tests that drive the task screens by taps, key events and dialogs, and check which
 * input the screens refuse and what ends up stored. Each test starts from a main activity that
 * `setUp` launches after storing one child. It opens a task screen from there with the step
 * helpers of `TaskJobsTest`. Results are read back from the shown fields, from stored rows through
 * `row`, or from the alarms scheduled with the shadow `AlarmManager`. The two private helpers wrap
 * recurring steps: `addSleep` enters a sleep, and `typed` types into an amount dialog and cancels
 * it.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import static de.quamerix.bcare.AppTestSupport.settle;
import static de.quamerix.bcare.AppTestSupport.text;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.confirm;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.enter;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.lastTask;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.list;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.open;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.pickDate;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.pickTime;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.row;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.tap;
import static de.quamerix.bcare.activities.fragments.tasks.TaskJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;

/**
 * The rules the task jobs rest on: the ranges of the amount dialogs, the order of start, end and
 * duration, the trial gate of the eat screen, and reminders from stored rows without a time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * The child that every `lastTask` lookup and reminder in these tests belongs to; a new one is
     * stored before each test.
     */
    private Child anna;
    /**
     * The launched main activity; each test opens its task screens from it with `open`.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs `AsyncTask` work directly on the calling thread, so saves and loads are done before
        // the test's next step reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppTestSupport.allowStorageAndCamera();
        anna = AppTestSupport.storeChild("Anna", 3, false);
        main = AppTestSupport.launch();
    }

    @Test
    public void amountDialogsTakeNoValueOutsideTheirRange() {
        TaskMainActivity eat = open(main, R.id.taskChoiceLayoutEat);
        // The floating menu must be expanded first; its entry buttons are tapped only after this.
        tap(eat.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(eat.findViewById(R.id.taskActivityDetailsFABButton3)); // bottle: at most 500 ml
        // A key that would push the value past the limit is refused, not clamped: for "501" the
        // "1" is dropped and "50" stays.
        assertEquals("50", typed(eat, R.id.taskActivityDataAmountInputEditText, "501"));
        assertEquals("500", typed(eat, R.id.taskActivityDataAmountInputEditText, "500"));

        // A fresh eat screen is opened before the food entry is chosen from its menu.
        eat = open(main, R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(eat.findViewById(R.id.taskActivityDetailsFABButton4)); // food: at most 1000 g
        assertEquals("100", typed(eat, R.id.taskActivityDataAmountInputEditText, "1001"));
        assertEquals("1000", typed(eat, R.id.taskActivityDataAmountInputEditText, "1000"));

        TaskMainActivity health = open(main, R.id.taskChoiceLayoutHealth);
        tap(health.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(health.findViewById(R.id.taskActivityDetailsFABButton2)); // medicine
        // en_US, Robolectric's system language, gives Fahrenheit: up to 122 (50 Celsius)
        assertEquals("122.", typed(health, R.id.healthActivityDataMedicineTemperatureInputEditText, "122.1"));
        // The temperature keeps one decimal place: the second "5" of "38.55" is refused and "38.5"
        // stays.
        assertEquals("38.5", typed(health, R.id.healthActivityDataMedicineTemperatureInputEditText, "38.55"));
        // The medicine amount stops at 1000: after "1000." the "5" would exceed it, so only the
        // point is kept.
        assertEquals("1000.", typed(health, R.id.healthActivityDataAmountInputEditText, "1000.5"));
        // The medicine amount keeps two decimal places, so the third one of "2.755" is refused.
        assertEquals("2.75", typed(health, R.id.healthActivityDataAmountInputEditText, "2.755"));
    }

    @Test
    public void aDigitTypedAfterABackspaceInsideADecimalAmountLandsAtTheCursor() {
        TaskMainActivity health = open(main, R.id.taskChoiceLayoutHealth);
        tap(health.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(health.findViewById(R.id.taskActivityDetailsFABButton2)); // medicine
        tap(health.findViewById(R.id.healthActivityDataAmountInputEditText));
        // `type` fills the dialog key by key and returns its edit field, so the cursor can be
        // moved afterwards.
        EditText amount = type(ShadowDialog.getLatestDialog(), "12.5");
        amount.setSelection(2); // the cursor put behind the 2
        // Trace: "12.5" with the cursor after "2"; DEL removes that "2", leaving "1.5" with the
        // cursor after "1"; the "3" is then inserted there, giving "13.5" rather than being
        // appended.
        for (int key : new int[] { KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_3 }) {
            // Down and up are both sent, as for a real key press.
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("13.5", amount.getText().toString());
    }

    @Test
    public void startEndAndDurationKeepTheirOrder() {
        TaskMainActivity play = open(main, R.id.taskChoiceLayoutPlay);
        // Starting makes the play activity a running one, with its start shown as now.
        tap(play.findViewById(R.id.taskActivitySingleButtonStart));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The start as shown before the refused pick, for comparison afterwards.
        String runningStart = text(play, R.id.taskActivityDataStartDate);
        pickDate(play.findViewById(R.id.taskActivityDataStartDate), tomorrow); // a running activity cannot start later than now
        assertEquals(runningStart, text(play, R.id.taskActivityDataStartDate));
        // The running activity is aborted and the confirmation accepted, so nothing of it is
        // stored before the manual entry.
        tap(play.findViewById(R.id.taskActivityDetailsButtonAbort));
        confirm();

        // The add button opens a manual entry whose start, end and duration are read next as the
        // baseline.
        tap(play.findViewById(R.id.taskActivityDetailsAddFAB));
        String start = text(play, R.id.taskActivityDataStartDate) + text(play, R.id.taskActivityDataStartTime);
        String end = text(play, R.id.taskActivityDataEndDate) + text(play, R.id.taskActivityDataEndTime);
        String duration = text(play, R.id.taskActivityDataDuration);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        pickDate(play.findViewById(R.id.taskActivityDataStartDate), tomorrow); // start after the end
        pickDate(play.findViewById(R.id.taskActivityDataEndDate), yesterday); // end before the start
        pickTime(play.findViewById(R.id.taskActivityDataDuration), 0, 0); // no duration
        // Each of the three refused picks left start, end and duration as they were.
        assertEquals(start, text(play, R.id.taskActivityDataStartDate) + text(play, R.id.taskActivityDataStartTime));
        assertEquals(end, text(play, R.id.taskActivityDataEndDate) + text(play, R.id.taskActivityDataEndTime));
        assertEquals(duration, text(play, R.id.taskActivityDataDuration));

        tap(play.findViewById(R.id.taskActivityDetailsButtonFinish));
        // `row` returns the stored row as longs; element 2 must still be 5 min in ms, so none of
        // the refused picks reached the store.
        long[] stored = row(lastTask(anna, ETaskType.PLAY).getLastTaskActivity().getId());
        assertEquals(5 * 60 * 1000L, stored[2]);
    }

    @Test
    public void finishingInTheSecondOfTheStartStillEndsAfterIt() throws InterruptedException {
        TaskMainActivity play = open(main, R.id.taskChoiceLayoutPlay);
        // Waits until .550 of a second: for example, at 200 ms past the second it sleeps 1350 ms.
        // The wait is always between 550 and 1550 ms.
        Thread.sleep(1550 - System.currentTimeMillis() % 1000); // the start at x.55 s is rounded up to x+1 s
        tap(play.findViewById(R.id.taskActivitySingleButtonStart));
        tap(play.findViewById(R.id.taskActivityDetailsButtonFinish)); // still in second x

        long[] stored = row(lastTask(anna, ETaskType.PLAY).getLastTaskActivity().getId());
        // Element 1 of the row must lie after element 0 even though the finish came within the
        // start's own second.
        assertTrue(stored[1] > stored[0]);
    }

    @Test
    public void theDurationPickerOffersTheCurrentDurationInAnyTimeZone() {
        // The default zone is kept and restored in `finally`, so later tests do not run in New
        // York time.
        TimeZone zone = TimeZone.getDefault();
        // A zone off UTC, so that any zone offset mixed into the duration would show up as a
        // changed end.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TaskMainActivity play = open(main, R.id.taskChoiceLayoutPlay);
            tap(play.findViewById(R.id.taskActivityDetailsAddFAB));
            String end = text(play, R.id.taskActivityDataEndDate) + text(play, R.id.taskActivityDataEndTime);
            tap(play.findViewById(R.id.taskActivityDataDuration));
            // The duration picker is confirmed unchanged; with the value it offered, the end must
            // stay where it was.
            tap(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // as offered
            assertEquals(end, text(play, R.id.taskActivityDataEndDate) + text(play, R.id.taskActivityDataEndTime));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutFullAccessOnlyBreastFeedingStarts() {
        // Turns off full access through the app's own `AccessibilityManager` before the eat screen
        // opens.
        new AccessibilityManager(RuntimeEnvironment.getApplication()).setIsFullAccessible(false);
        TaskMainActivity eat = open(main, R.id.taskChoiceLayoutEat);
        // Without full access the bottle entry of the floating menu is not even shown.
        assertEquals(View.GONE, eat.findViewById(R.id.taskActivityDetailsFABButton3).getVisibility());

        // The header's bottle start stores no eat task at all, so `lastTask` gives null.
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonBottleStart));
        assertNull(lastTask(anna, ETaskType.EAT));
        // The breast start still works and leaves a running eat task.
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonRightBreastStart));
        assertTrue(lastTask(anna, ETaskType.EAT).isRunning());
    }

    @Test
    public void aStoredActivityWithoutTimeZoneStillSetsItsReminder() {
        // A sleep reminder for this child, 2 h in ms after a sleep; the expected alarm below is
        // the newest sleep's end plus these 2 h.
        TaskReminder reminder = new TaskReminder(anna.getId(), ETaskActivityType.SLEEP);
        reminder.setTime(2 * 60 * 60 * 1000L);
        reminder.setActive(true);
        new ServiceTaskReminder(RuntimeEnvironment.getApplication()).saveReminder(reminder);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        TaskMainActivity health = open(main, R.id.taskChoiceLayoutHealth);
        // A sleep from yesterday lasting one hour, then one starting now; the second is the
        // newest.
        addSleep(health, yesterday);
        addSleep(health, null);
        // The newest sleep, whose time zone column is then emptied in the database.
        BaseTaskActivity newest = lastTask(anna, ETaskType.HEALTH).getLastTaskActivity();
        // as rows from older versions or imports have it
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE task_activity SET USED_TIMEZONE = '' WHERE ID = ?", new Object[] { newest.getId() });

        // saving the older sleep re-sets the sleep reminder from the newest sleep
        RecyclerView rows = list(health);
        // Walks the list rows from the second one on, opening each one.
        for (int i = 1; i < rows.getChildCount(); i++) {
            tap(rows.getChildAt(i));
            // Only the row whose start date is yesterday's gets a note and is saved again; that
            // save is what re-sets the reminder.
            if (text(health, R.id.taskActivityDataStartDate).equals(DateTimeUtils.getDate(yesterday))) {
                tap(health.findViewById(R.id.taskActivityDataNoteEdit));
                enter("restless night");
                tap(health.findViewById(R.id.taskActivityDetailsButtonFinish));
            }
            // Back to the list after every row, so the next `getChildAt` taps a list row again.
            health.onBackPressed();
            settle();
        }

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(health.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // There is exactly one alarm, and it is set from the newest sleep's end even though that
        // row has no time zone.
        assertEquals(1, alarms.size());
        assertEquals(newest.getEndTime().getTimeInMillis() + 2 * 60 * 60 * 1000L, alarms.get(0).getTriggerAtMs());
    }

    /** Enters a sleep by hand: starting now, or a day ago lasting one hour. */
    private static void addSleep(TaskMainActivity health, Calendar startDate) {
        tap(health.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        // The first floating-menu entry opens a new sleep entry.
        tap(health.findViewById(R.id.taskActivityDetailsFABButton1));
        if (startDate != null) {
            pickDate(health.findViewById(R.id.taskActivityDataStartDate), startDate);
            // Duration 1 h 0 min, as the doc comment's "a day ago lasting one hour".
            pickTime(health.findViewById(R.id.taskActivityDataDuration), 1, 0);
        }
        tap(health.findViewById(R.id.taskActivityDetailsButtonFinish));
        // Leaves the entry screen, so the next call starts again from the list.
        health.onBackPressed();
        settle();
    }

    /** Opens the number dialog of a field, types key by key and returns what the field took. */
    private static String typed(TaskMainActivity screen, int fieldId, String keys) {
        tap(screen.findViewById(fieldId));
        // The latest dialog is the one the tap on the field just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String taken = type(dialog, keys).getText().toString();
        // Cancelled after the text was read, so nothing is saved and the next call opens a fresh
        // dialog.
        tap(dialog.findViewById(R.id.dialogButtonCancel));
        return taken;
    }
}

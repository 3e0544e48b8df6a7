/*
 * Exercises reminder alarms away from the reminder screens. Each test stores Anna, plus reminders
 * and feeding data, through AppTestSupport and the app's services. Robolectric's AlarmManager then
 * fires the scheduled alarm, and the activity its receiver starts is built and inspected. The boot
 * test broadcasts BOOT_COMPLETED twice, with the trial ended and then with the full version, and
 * reads the child id and alarm_for extras of every scheduled alarm. Helpers at the end fire
 * alarms, send the boot broadcast and store a finished bottle feeding.
 */
package de.quamerix.bcare.receivers;

import static de.quamerix.bcare.AppTestSupport.alarms;
import static de.quamerix.bcare.AppTestSupport.onlyAlarm;
import static de.quamerix.bcare.AppTestSupport.storeCheckup;
import static de.quamerix.bcare.AppTestSupport.storeTaskReminder;
import static de.quamerix.bcare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.AlarmWakeUpActivity;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;

/**
 * Reminder alarms outside the reminder screens: an alarm going off and boot. Robolectric's
 * AlarmManager serves as the system's.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    private Application app;
    private Child anna;

    @Before
    public void setUp() {
        AppTestSupport.allowStorageAndCamera();
        app = RuntimeEnvironment.getApplication();
        // Anna is stored fresh for every test; tests that need Ben store him themselves.
        anna = AppTestSupport.storeChild("Anna", 3, false);
    }

    @Test
    public void firedTaskAlarmOpensWakeUpScreenWithOpenAndClose() {
        // 70 minutes, so the shown time is "1 hour" whatever the stored times' precision.
        storeBottleEnded(anna, 70);
        // The reminder interval is 3 * HOUR, that is 10,800,000 ms after the last bottle.
        storeTaskReminder(anna, ETaskActivityType.BOTTLE, 3 * HOUR, true);
        // The app has been started before, as it has on a device where a reminder exists.
        AppTestSupport.launch().finish();

        // The receiver reacts to the alarm by starting AlarmWakeUpActivity; fire follows that
        // intent and builds the screen.
        AlarmWakeUpActivity wakeUp = fire(onlyAlarm());

        assertEquals("Time for Anna's bottle.", text(wakeUp, R.id.reminderHeaderText));
        // A 70-minute gap is shown as "1 hour…", so only the prefix is compared.
        assertTrue(text(wakeUp, R.id.reminderTimeText).startsWith("1 " + app.getString(R.string.text_time_hour)));
        assertEquals(View.VISIBLE, wakeUp.findViewById(R.id.reminderButtonMoveTo).getVisibility());
        assertEquals(app.getString(R.string.button_open), text(wakeUp, R.id.reminderButtonMoveTo));

        // The open button for a task reminder leads to the eat task screen of the reminded child.
        wakeUp.findViewById(R.id.reminderButtonMoveTo).performClick();
        Intent task = shadowOf(wakeUp).getNextStartedActivity();
        assertEquals(new ComponentName(app, TaskMainActivity.class), task.getComponent());
        assertEquals(ETaskType.EAT.getId(), task.getIntExtra("de.quamerix.bcare.activities.constants.task_type", 0));
        assertEquals(anna.getId(), task.getIntExtra("de.quamerix.bcare.activities.constants.child_id", 0));

        wakeUp.findViewById(R.id.reminderButtonClose).performClick();
        // Close returns to the app's main screen and finishes the wake-up screen.
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(wakeUp).getNextStartedActivity().getComponent());
        assertTrue(wakeUp.isFinishing());
    }

    @Test
    public void firedCheckupAlarmShowsAppointmentAndPeriod() {
        storeCheckup(anna, "U4", inTenDays(), true);

        AlarmWakeUpActivity wakeUp = fire(onlyAlarm());

        assertEquals("U4 for Anna is due.", text(wakeUp, R.id.reminderHeaderText));
        assertEquals(app.getString(R.string.text_reminder_checkup_at), text(wakeUp, R.id.reminderTimeHeaderText));
        assertEquals(View.VISIBLE, wakeUp.findViewById(R.id.reminderPeriodText).getVisibility());
        assertTrue(text(wakeUp, R.id.reminderPeriodText).length() > 0);
        // A checkup reminder has no task screen to open, so the open button is hidden.
        assertEquals(View.GONE, wakeUp.findViewById(R.id.reminderButtonMoveTo).getVisibility());
    }

    @Test
    public void bootSetsAlarmsOfAllActiveRemindersWhenFullyAccessible() {
        Child ben = AppTestSupport.storeChild("Ben", 5, true);
        storeBottleEnded(anna, 60);
        storeTaskReminder(anna, ETaskActivityType.BOTTLE, 3 * HOUR, false);
        storeCheckup(anna, "U4", inTenDays(), false);
        storeCheckup(ben, "U4", inTenDays(), false);
        // U5 is stored and then deactivated through the service, so boot must leave it out.
        CheckupReminder off = storeCheckup(ben, "U5", inTenDays(), false);
        off.setActive(false);
        new ServiceCheckupReminder(app).updateReminder(off);
        // With the trial ended and no full version, the first boot must schedule nothing.
        new AccessibilityManager(app).setTestPeriodAlreadyEnded();

        boot();
        assertTrue(alarms().isEmpty());

        new AccessibilityManager(app).setIsFullVersion(true);
        boot();
        List<String> set = new ArrayList<>();
        // Each alarm is reduced to "childId alarmFor". get() is used because alarm_for holds the
        // activity type id for a task reminder and the checkup's name for a checkup, for example
        // "1 U4".
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            set.add(intent.getIntExtra("de.quamerix.bcare.activities.constants.child_id", 0) + " "
                    + intent.getExtras().get("de.quamerix.bcare.activities.constants.alarm_for"));
        }
        // Alarms come back in no promised order, so the keys are sorted before comparing.
        Collections.sort(set);
        assertEquals(List.of(anna.getId() + " " + ETaskActivityType.BOTTLE.getId(), anna.getId() + " U4", ben.getId() + " U4"), set);
    }

    /** Lets Robolectric's AlarmManager send the alarm and opens the screen its receiver starts. */
    private AlarmWakeUpActivity fire(ScheduledAlarm alarm) {
        // fireAlarm sends the alarm's operation, and idling delivers the resulting broadcast to
        // the app's receiver.
        shadowOf(alarmManager()).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Fails with a message when the receiver started no activity, rather than with a
        // NullPointerException below.
        assertNotNull("the alarm started nothing", started);
        assertEquals(new ComponentName(app, AlarmWakeUpActivity.class), started.getComponent());
        // setup() runs the screen to resumed, and the second idle runs work it posts while loading
        // the reminder.
        AlarmWakeUpActivity wakeUp = Robolectric.buildActivity(AlarmWakeUpActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return wakeUp;
    }

    private void boot() {
        // The broadcast reaches the boot receivers registered by the app; idling delivers it
        // before alarms are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
    }

    private static long inTenDays() {
        // A due time ten days ahead keeps the checkup in the future for the whole test.
        return System.currentTimeMillis() + 10 * DAY;
    }

    /** A finished bottle feeding of the child, stored through the app's task services. */
    private void storeBottleEnded(Child child, int minutesAgo) {
        Task<EatTaskActivity> task = new ServiceTask(app).createTask(new Task<EatTaskActivity>(child.getId(), ETaskType.EAT));
        // The end lies minutesAgo before now and the start 15 minutes before that. For 70 at
        // 12:00, the end is 10:50 and the start 10:35.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, -minutesAgo);
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.MINUTE, -15);
        EatTaskActivity bottle = new EatTaskActivity(task.getId(), EEatType.BOTTLE, start);
        // Setting the end time marks the feeding as finished, so the reminder counts from it.
        bottle.setEndTime(end);
        new ServiceEatTaskActivity(app).createTaskActivity(bottle);
    }
}

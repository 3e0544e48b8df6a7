package de.quamerix.bcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import de.quamerix.bcare.activities.adapters.SideMenuAdapter;
import de.quamerix.bcare.activities.constants.ECheckupType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.menu.DrawerMenuDefinition;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;

/**
 * Shared steps of the job tests: the device state a user would have given the app, a stored
 * child, the launcher, and following the intent a screen started to the screen it names; and the
 * small steps and reads several job tests share.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * The storage and camera permissions granted and external storage mounted with free space, as on
     * a device; the database helper of an earlier test is dropped.
     */
    public static void allowStorageAndCamera() {
        forgetDatabaseHelper();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600);
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the storage roots it resolved first in a static cache, which outlives a
     * test in Robolectric, while every test gets new storage folders; the roots are looked up anew.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app keeps one database helper in a static field, which outlives a test in Robolectric,
     * while every test gets a new application with new folders; each test gets a new helper.
     */
    public static void forgetDatabaseHelper() {
        try {
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            DatabaseHelper earlier = (DatabaseHelper) instance.get(null);
            if (earlier != null) {
                earlier.close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a child born the given number of months ago through the app's ServiceChild. */
    public static Child storeChild(String firstname, int monthsOld, boolean male) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.MONTH, -monthsOld);
        Child child = new Child("Miller", firstname, birthday, male);
        new ServiceChild(RuntimeEnvironment.getApplication()).saveChild(child, null);
        return child;
    }

    /** Starts the launcher activity as the home screen does. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The names of the launcher's side-drawer entries, in order. */
    public static List<String> drawerEntries(MainActivity main) {
        SideMenuAdapter menu = (SideMenuAdapter) ((RecyclerView) main.findViewById(de.quamerix.bcare.base.R.id.sideMenuRecyclerView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            names.add(((DrawerMenuDefinition.MenuItem) menu.getItem(i)).getName());
        }
        return names;
    }

    /** Scrolls the launcher's side drawer to the entry with the given name and clicks it. */
    public static void clickDrawerEntry(MainActivity main, int nameResId) {
        RecyclerView menu = main.findViewById(de.quamerix.bcare.base.R.id.sideMenuRecyclerView);
        menu.scrollToPosition(drawerEntries(main).indexOf(main.getString(nameResId)));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = menu.getChildAt(i).findViewById(de.quamerix.bcare.base.R.id.drawerMenuItemText);
            if (name != null && main.getString(nameResId).contentEquals(name.getText())) {
                menu.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(nameResId));
    }

    /** Clicks the launcher's side-drawer entry with the given name and opens the screen it starts. */
    public static <T extends Activity> T openDrawerEntry(MainActivity main, int nameResId) {
        clickDrawerEntry(main, nameResId);
        return follow(main);
    }

    /**
     * Makes the activity reach the application's instance of a system service (e.g. the
     * AlarmManager), as on a device where every context talks to the one system service. Robolectric
     * keeps one instance per context, and the app's activities run on their own (language) context.
     */
    public static void shareSystemService(Activity activity, String name) {
        Context context = activity;
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ShadowContextImpl shadow = Shadow.extract(context);
        shadow.setSystemService(name, RuntimeEnvironment.getApplication().getSystemService(name));
    }

    /** Starts the activity that {@code from} asked for, with the intent it sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets a second pass on the main looper: animations end, dialogs and posted work run. */
    public static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Presses the button with the given id of the app dialog on top, once the app has shown it. */
    public static void pressDialogButton(int buttonId) {
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the screen's text view with the given id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's text view with the given id. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the text view with the given id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The text last given to a TextSwitcher with setText. Robolectric's ViewAnimator shadow keeps its
     * own displayed index, so setText always writes the view that getNextView returns.
     */
    public static String shownText(TextSwitcher switcher) {
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    /** The row of the list whose text view with the given id shows the text. */
    public static View rowWithText(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            if (name != null && text.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The alarms set in the application's AlarmManager (Robolectric's, standing in for the system's). */
    public static List<ScheduledAlarm> alarms() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The one alarm set; fails unless exactly one is. */
    public static ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /** Runs the IntentService of the given class that the app started, as the system does, until its work is done. */
    public static <T extends IntentService> void runStartedService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !new ComponentName(app, type).equals(intent.getComponent())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertNotNull(type.getSimpleName() + " was not started", intent);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** A task reminder of the given duration, stored as the reminder screen stores it, with or without setting its alarm. */
    public static void storeTaskReminder(Child child, ETaskActivityType type, long duration, boolean setAlarm) {
        TaskReminder reminder = new TaskReminder(child.getId(), type);
        reminder.setTime(duration);
        storeTaskReminder(reminder, child, setAlarm);
    }

    /** Stores the task reminder as the reminder screen does, with or without setting its child's alarms. */
    public static void storeTaskReminder(TaskReminder reminder, Child child, boolean setAlarm) {
        ServiceTaskReminder service = new ServiceTaskReminder(RuntimeEnvironment.getApplication());
        service.saveReminder(reminder);
        if (setAlarm) {
            service.updateAlarmManager(service.getAllTaskReminders(child.getId(), null), child);
        }
    }

    /**
     * A checkup due at the given time whose period is the week around it, stored as the reminder
     * screen stores it, with or without setting its alarm.
     */
    public static CheckupReminder storeCheckup(Child child, String name, long due, boolean setAlarm) {
        long day = 24L * 60 * 60 * 1000;
        ServiceCheckupReminder service = new ServiceCheckupReminder(RuntimeEnvironment.getApplication());
        CheckupReminder reminder = new CheckupReminder(child.getId(), name, ECheckupType.CHECKUP);
        reminder.setTime(due);
        reminder.setFirstDate(due - 3 * day);
        reminder.setLastDate(due + 3 * day);
        service.saveReminder(reminder);
        if (setAlarm) {
            service.updateAlarmManager(child);
        }
        return reminder;
    }
}

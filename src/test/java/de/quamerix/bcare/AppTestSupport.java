package de.quamerix.bcare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.ServiceChild;

/**
 * Shared steps of the job tests: the device state a user would have given the app, a stored
 * child, the launcher, and following the intent a screen started to the screen it names.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The storage and camera permissions granted and external storage mounted with free space, as on a device. */
    public static void allowStorageAndCamera() {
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

    /** Clicks the launcher's side-drawer entry with the given name and opens the screen it starts. */
    public static <T extends Activity> T openDrawerEntry(MainActivity main, int nameResId) {
        RecyclerView menu = main.findViewById(de.quamerix.bcare.base.R.id.sideMenuRecyclerView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = menu.getChildAt(i).findViewById(de.quamerix.bcare.base.R.id.drawerMenuItemText);
            if (name != null && main.getString(nameResId).contentEquals(name.getText())) {
                menu.getChildAt(i).performClick();
                return follow(main);
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(nameResId));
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
}

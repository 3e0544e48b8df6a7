/*
 * Robolectric tests of the launcher's full version, trial and rating behaviour. Each test sets
 * values in the default SharedPreferences, launches MainActivity through AppTestSupport, and then
 * checks dialogs, drawer entries, task tiles and AccessibilityManager flags. Backdating
 * FIRST_INSTALL_DATE moves a test to a point inside the 14-day trial or past its end. Purchases go
 * straight into the activity's inner BCarePurchasesUpdatedListener, and the main looper is idled
 * so that posted work has run before the asserts. Alarm services started by the activity are run
 * explicitly through runStartedService.
 */
package de.quamerix.bcare.payed.activities;

import static de.quamerix.bcare.AppTestSupport.alarms;
import static de.quamerix.bcare.AppTestSupport.clickDrawerEntry;
import static de.quamerix.bcare.AppTestSupport.drawerEntries;
import static de.quamerix.bcare.AppTestSupport.runStartedService;
import static de.quamerix.bcare.AppTestSupport.storeCheckup;
import static de.quamerix.bcare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.R;
import de.quamerix.bcare.activities.MainActivity.PurchaseDialog;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.intentservices.AlarmDisableService;
import de.quamerix.bcare.intentservices.AlarmEnableService;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.utils.AccessibilityManager;

/**
 * Full version, trial and rating jobs from the launcher. The billing client is the real library:
 * with no store here it answers BILLING_UNAVAILABLE, so purchases are built by the tests and handed
 * to the app's own PurchasesUpdatedListener.
 */
@RunWith(RobolectricTestRunner.class)
public class FullVersionJobsTest {

    /**
     * Milliseconds in one day, 86,400,000; it is a long, so days * DAY is computed in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private SharedPreferences preferences;
    private AccessibilityManager access;
    private Child anna;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        access = new AccessibilityManager(app);
        AppTestSupport.allowStorageAndCamera();
        // Each test has this stored child, so a checkup can be attached to it.
        anna = AppTestSupport.storeChild("Anna", 4, false);
    }

    private void installedDaysAgo(int days) {
        // Subtracts one extra minute so that slightly more than the whole number of days has
        // passed, for example 14 days and one minute for installedDaysAgo(14).
        preferences.edit().putLong("FIRST_INSTALL_DATE", System.currentTimeMillis() - days * DAY - 60000).commit();
    }

    private static String latestDialogMessage() {
        // Reads the message text view of the most recent dialog that Robolectric recorded.
        return text(ShadowDialog.getLatestDialog(), R.id.messageDialogMessageText);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static Purchase purchase(String product, int state) throws JSONException {
        // Builds the purchase from raw JSON with acknowledged set to true and a fixed token; the
        // tests choose the product id and the state number.
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":true,\"purchaseToken\":\"t\"}", "signature");
    }

    @Test
    public void unpaidStartKeepsTheFullVersionOffAndStartsTheTrial() {
        // No install date is stored beforehand, so this is a first start.
        MainActivity main = AppTestSupport.launch();

        assertFalse(access.isFullVersion());
        assertTrue(preferences.getLong("FIRST_INSTALL_DATE", 0) > 0);
        // The first start message fills its {1} placeholder with the 14 trial days.
        assertEquals(app.getString(R.string.dialog_first_start_free_version).replace("{1}", "14"), latestDialogMessage());
        assertTrue(drawerEntries(main).contains(app.getString(R.string.menu_upgrade_to_full)));

        // buying needs the store, which is not there: nothing is granted
        clickDrawerEntry(main, R.string.menu_upgrade_to_full);
        // The drawer keeps offering the upgrade after the failed attempt.
        assertFalse(access.isFullVersion());
        assertTrue(drawerEntries(main).contains(app.getString(R.string.menu_upgrade_to_full)));
    }

    @Test
    public void trialEndLocksTheFullVersionTasksAndOffersTheFullVersion() {
        // Fourteen days plus a minute places the launch just past the end of the trial.
        installedDaysAgo(14);

        MainActivity main = AppTestSupport.launch();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("PurchaseDialog") instanceof PurchaseDialog);
        assertEquals(app.getString(R.string.dialog_test_period_end), latestDialogMessage());
        assertFalse(access.isFullAccessible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.taskChoiceLayoutChangeDiaperDisabled).getVisibility());
        // Runs the started alarm disabling service so its work is done before the tiles are
        // clicked.
        runStartedService(AlarmDisableService.class);
        main.findViewById(R.id.taskChoiceLayoutChangeDiaper).performClick();
        // A click on the locked diaper tile opens nothing, while the eat tile below still opens
        // TaskMainActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.taskChoiceLayoutEat).performClick();
        assertEquals(TaskMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trialEndingSoonHintIsShownOnce() {
        // Twelve days is still within the trial, which lets the hint about its coming end be
        // checked.
        installedDaysAgo(12);

        AppTestSupport.launch();
        assertEquals(app.getString(R.string.dialog_test_period_will_end), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Clears the recorded dialogs, so a null result after the second launch shows that the
        // hint was not shown again.
        ShadowDialog.reset();
        AppTestSupport.launch();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(access.isFullAccessible());
    }

    @Test
    public void purchaseGrantsTheFullVersionAndEnablesTheAlarms() throws JSONException {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 10);
        // A checkup due in ten days gives the alarm count something to restore.
        storeCheckup(anna, "U5", due.getTimeInMillis(), true);
        // Twenty days puts the launch past the trial, so the launch disables the alarms, as the
        // empty list checks.
        installedDaysAgo(20);
        MainActivity main = AppTestSupport.launch();
        runStartedService(AlarmDisableService.class);
        assertTrue(alarms().isEmpty());

        // Creates the inner listener on this activity instance and reports an OK result with the
        // full version product in state 0.
        main.new BCarePurchasesUpdatedListener().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase("1000_full_version", 0)));
        // Runs the work that the listener posted to the main looper before the UI and flags are
        // checked.
        ShadowLooper.idleMainLooper();

        assertTrue(access.isFullVersion());
        assertTrue(access.isTaskAccessible(ETaskType.HYGIENE));
        assertEquals(View.GONE, main.findViewById(R.id.taskChoiceLayoutChangeDiaperDisabled).getVisibility());
        assertFalse(drawerEntries(main).contains(app.getString(R.string.menu_upgrade_to_full)));
        runStartedService(AlarmEnableService.class);
        // After the purchase, the enable service sets up the single alarm for the stored checkup.
        assertEquals(1, alarms().size());
    }

    @Test
    public void pendingOrOtherPurchasesAndBillingErrorsGrantNothing() throws JSONException {
        MainActivity main = AppTestSupport.launch();
        MainActivity.BCarePurchasesUpdatedListener listener = main.new BCarePurchasesUpdatedListener();

        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase("1000_full_version", 4), purchase("another_product", 0)));
        // An ERROR result with a null purchase list must produce the buy error dialog rather than
        // a failure.
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null);
        ShadowLooper.idleMainLooper();

        assertFalse(access.isFullVersion());
        assertEquals(app.getString(R.string.dialog_buy_error), latestDialogMessage());
    }

    @Test
    public void ratingFromTheDrawerHidesItsEntry() {
        // Fifteen created activities is the count at which the drawer is checked to offer the
        // rating entry.
        preferences.edit().putInt("CREATED_ACTIVITIES", 15)
                // "not now" was just pressed, so the automatic prompt stays away whatever the time of day
                .putLong("NOT_NOW_RATE_DIALOG_CLICK_TIME", System.currentTimeMillis()).commit();
        MainActivity main = AppTestSupport.launch();
        assertTrue(drawerEntries(main).contains(app.getString(R.string.menu_rate)));

        clickDrawerEntry(main, R.string.menu_rate);

        // Choosing the drawer entry stores this flag, and the entry then disappears from the
        // drawer.
        assertTrue(preferences.getBoolean("DO_NOT_SHOW_RATE_MENU_ITEM", false));
        assertFalse(drawerEntries(main).contains(app.getString(R.string.menu_rate)));
    }
}

/*
 * Robolectric tests that drive the paid main screen's drawer, header and toolbar, the imprint and
 * privacy screens, and the shared message, yes/no and wait dialogs. Each test stores children
 * through AppTestSupport and launches the main screen. It opens screens by clicking and takes each
 * started activity with follow or openDrawerEntry. It then checks intents, views, toasts and
 * stored preferences. The default preferences and the ServiceChild set up before each test are
 * shared state: the helpers read the selected child from the preferences on every call. Background
 * tasks run inline unless a test queues them.
 */
package de.quamerix.bcare.activities;

import static de.quamerix.bcare.AppTestSupport.pressDialogButton;
import static de.quamerix.bcare.AppTestSupport.settle;
import static de.quamerix.bcare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.ServiceChild;

/**
 * Jobs of the main screen's drawer and toolbar, the info screens and the shared dialogs (issue 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainScreenJobsTest {

    /**
     * Intent extra that carries the selected child's id to each opened screen; the checks read it
     * with 0 as the default.
     */
    private static final String CHILD_ID = "de.quamerix.bcare.activities.constants.child_id";

    /**
     * The app's default preferences, where the selected child, the header's collapsed state, the
     * language and the dialogs' "don't show again" choices are kept.
     */
    private SharedPreferences prefs;
    /**
     * Reads the stored children so the picker helpers can find the currently selected child and
     * another one.
     */
    private ServiceChild children;

    @Before
    public void setUp() {
        AppTestSupport.allowStorageAndCamera();
        // Runs every paused AsyncTask on the calling thread when it is executed, so background
        // work started by a click, such as a delete, has finished before the test goes on. The
        // wait-dialog test later replaces this executor with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        children = new ServiceChild(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        // One stored child is enough for the launch to show the main menu with its drawer, not the
        // welcome screen.
        Child mia = AppTestSupport.storeChild("Mia", 5, false);
        MainActivity main = AppTestSupport.launch();

        assertScreen(AppTestSupport.openDrawerEntry(main, R.string.menu_history), HistoryActivity.class, mia);
        assertScreen(AppTestSupport.openDrawerEntry(main, R.string.menu_statictics), StatisticSelectionActivity.class, mia);
        // Checkup and task reminders open the same activity class and differ only in the
        // alarm_type extra, so the extra is checked for each entry.
        Activity checkups = AppTestSupport.openDrawerEntry(main, R.string.menu_checkup_reminders);
        assertScreen(checkups, ReminderActivity.class, mia);
        assertEquals(EReminderType.CHECKUP_REMINDER.getId(), checkups.getIntent().getIntExtra(
                "de.quamerix.bcare.activities.constants.alarm_type", 0));
        Activity reminders = AppTestSupport.openDrawerEntry(main, R.string.menu_task_reminders);
        assertScreen(reminders, ReminderActivity.class, mia);
        assertEquals(EReminderType.TASK_REMINDER.getId(), reminders.getIntent().getIntExtra(
                "de.quamerix.bcare.activities.constants.alarm_type", 0));
        assertScreen(AppTestSupport.openDrawerEntry(main, R.string.menu_settings), SettingSelectionActivity.class, mia);
        assertScreen(AppTestSupport.openDrawerEntry(main, R.string.menu_impressum), InfoActivity.class, mia);

        // the children screen is opened for a result; deleting the last child there brings back the welcome screen
        ChildrenActivity children = AppTestSupport.openDrawerEntry(main, R.string.menu_children);
        // Unlike the other entries, the children list is opened without a child id.
        assertFalse(children.getIntent().hasExtra(CHILD_ID));
        openFirstRow(children);
        children.findViewById(R.id.childrenDataButtonDelete).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the delete runs the delete task inline, so the last child is gone and the
        // children screen is already finishing here.
        pressDialogButton(R.id.dialogButtonConfirmation);
        assertTrue(children.isFinishing());
        // Robolectric does not hand results back by itself, so the cancelled result is delivered
        // to the main screen by hand. The idle then lets it react by showing the welcome fragment,
        // because no child is left.
        shadowOf(main).receiveResult(children.getIntent(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_PREFIX_TAG_WELCOME));
    }

    @Test
    public void drawerHeaderShowsTheChildOpensItsFormAndCollapses() {
        AppTestSupport.storeChild("Ben", 2, true);
        Child mia = AppTestSupport.storeChild("Mia", 5, false);
        // Ben is stored first, so Mia is made the selected child through the stored id before
        // launch; otherwise the header could show Ben.
        prefs.edit().putInt("LAST_SELECTED_CHILD_ID", mia.getId()).commit();
        MainActivity main = AppTestSupport.launch();

        assertEquals("Mia", text(main, R.id.sideMenuHeaderRowChildName));
        // The age is the number followed by a unit word, so only the leading "5 " is checked.
        assertTrue(text(main, R.id.sideMenuHeaderRowChildAge).startsWith("5 "));

        View image = main.findViewById(R.id.sideMenuHeaderRowFullChildImage);
        View toggle = main.findViewById(R.id.sideMenuHeaderRowShowHideFullChildImageButton);
        toggle.performClick();
        // The toggle stays disabled while the collapse runs and is enabled again after it has
        // settled.
        assertFalse(toggle.isEnabled());
        settle();
        assertTrue(prefs.getBoolean("SIDE_MENU_CHILD_IMAGE_COLLAPSED", false));
        assertEquals(View.INVISIBLE, image.getVisibility());
        toggle.performClick();
        settle();
        // The default is true, so this passes only if false was actually written back.
        assertFalse(prefs.getBoolean("SIDE_MENU_CHILD_IMAGE_COLLAPSED", true));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(toggle.isEnabled());

        main.findViewById(R.id.sideMenuHeaderRowEditChildButton).performClick();
        // follow returns the activity the main screen started last, here the form for the child
        // shown in the header.
        ChildrenActivity form = AppTestSupport.follow(main);
        assertEquals(mia.getId(), form.getIntent().getIntExtra(CHILD_ID, 0));
        assertEquals("Mia", text(form, R.id.childDataFirstname));
    }

    @Test
    public void toolbarSwitchesTheChildOnEveryChildSelectionScreen() {
        Child mia = AppTestSupport.storeChild("Mia", 5, false);
        AppTestSupport.storeChild("Ben", 2, true);
        // With two children stored, switchChild always has a child other than the selected one to
        // pick.
        prefs.edit().putInt("LAST_SELECTED_CHILD_ID", mia.getId()).commit();
        MainActivity main = AppTestSupport.launch();

        // fragment screens (main menu, reminders, statistics, diary) and an activity screen (history)
        switchChild(main);
        // The drawer header follows the switch on the main screen itself.
        assertEquals("Ben", text(main, R.id.sideMenuHeaderRowChildName));
        // Each switchChild flips the stored selection, so the calls alternate between Mia and Ben;
        // every screen is therefore checked against whichever child the previous switch left
        // selected.
        switchChild(AppTestSupport.openDrawerEntry(main, R.string.menu_checkup_reminders));
        switchChild(AppTestSupport.openDrawerEntry(main, R.string.menu_statictics));
        switchChild(AppTestSupport.openDrawerEntry(main, R.string.menu_history));
        switchChild(openTile(main, R.id.taskChoiceLayoutDiary));

        // choosing the child already shown only closes the list
        Activity reminders = AppTestSupport.openDrawerEntry(main, R.string.menu_task_reminders);
        // The toast count is taken before the pick, to show that picking the shown child adds no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        PopupWindow popup = openChildList(reminders);
        // The child stored as selected is the one the reminder screen shows, so this pick changes
        // nothing.
        pickInList(popup, children.getChild(prefs.getInt("LAST_SELECTED_CHILD_ID", -1)).getFirstname());
        assertFalse(popup.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void infoScreenOpensFromTheToolbarsAndTheDrawerInTheAppLanguage() {
        // No child is stored yet, so this launch shows the welcome screen.
        MainActivity welcome = AppTestSupport.launch();
        // the language chosen in the settings afterwards
        prefs.edit().putString("CURRENT_LANGUAGE", "de_DE").commit();
        welcome.findViewById(R.id.toolbarButtonImpressum).performClick();
        // The language is written after the welcome screen exists, so the info screen must read it
        // when it starts.
        InfoActivity info = AppTestSupport.follow(welcome);

        // "de_DE" from the preferences must resolve to the German locale on the info screen's
        // resources.
        assertEquals(Locale.GERMANY, info.getResources().getConfiguration().getLocales().get(0));
        // The toolbar title is a TextSwitcher with several text views, so each of them is searched
        // instead of only the current one.
        assertTrue(switcherTexts(info).contains(info.getString(R.string.impressum_title)));
        // The address string is HTML; its plain-text rendering is compared, with whitespace
        // trimmed at both ends.
        assertEquals(Html.fromHtml(info.getString(R.string.impressum_address)).toString().trim(),
                text(info, R.id.impressumTextAddress).trim());
        // The info screen hides its own toolbar button.
        assertEquals(View.GONE, info.findViewById(R.id.toolbarButtonImpressum).getVisibility());
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());

        AppTestSupport.storeChild("Mia", 5, false);
        MainActivity main = AppTestSupport.launch();
        main.findViewById(R.id.toolbarButtonImpressum).performClick();
        assertTrue(AppTestSupport.follow(main) instanceof InfoActivity);
        // With a child stored, both the toolbar button and the drawer entry lead to the info
        // screen.
        assertTrue(AppTestSupport.openDrawerEntry(main, R.string.menu_impressum) instanceof InfoActivity);
    }

    @Test
    public void privacyPolicyOpensFromTheDrawerAfterTheImprintInTheAppLanguage() {
        prefs.edit().putString("CURRENT_LANGUAGE", "de_DE").commit();
        AppTestSupport.storeChild("Mia", 5, false);
        MainActivity main = AppTestSupport.launch();
        List<String> entries = AppTestSupport.drawerEntries(main);
        // The privacy entry must come directly after the imprint entry in the drawer, so its index
        // is the imprint's index plus one.
        assertEquals(entries.indexOf(main.getString(R.string.menu_impressum)) + 1,
                entries.indexOf(main.getString(R.string.menu_datenschutz)));

        DatenschutzActivity privacy = AppTestSupport.openDrawerEntry(main, R.string.menu_datenschutz);
        assertEquals(Locale.GERMANY, privacy.getResources().getConfiguration().getLocales().get(0));
        assertTrue(switcherTexts(privacy).contains(privacy.getString(R.string.datenschutz_title)));
        String text = text(privacy, R.id.datenschutzText);
        // The German locale selects the German text, which begins with its German heading.
        assertTrue(text.startsWith("Datenschutzerklärung"));
        assertEquals(Html.fromHtml(privacy.getString(R.string.datenschutz)).toString(), text);
        // The privacy screen shows no up arrow: the DISPLAY_HOME_AS_UP bit is clear.
        assertEquals(0, privacy.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void sharedDialogsShowTheirMessagesRememberDoNotShowAgainAndWait() {
        AppTestSupport.storeChild("Mia", 5, false);
        Child ben = AppTestSupport.storeChild("Ben", 2, true);
        ChildrenActivity children = AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_children);
        // The first row opens the form of the child that the final delete removes; the closing
        // null check expects that child to be Ben.
        openFirstRow(children);

        // a message with "don't show again": ticking the row stores the choice, and it is not shown again
        children.findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(children.getString(R.string.dialog_checkup_create_alarms_note), text(hint, R.id.messageDialogMessageText));
        // A plain message has only a confirm button; the cancel button is kept in the layout but
        // invisible.
        assertEquals(View.INVISIBLE, hint.findViewById(R.id.dialogButtonCancel).getVisibility());
        hint.findViewById(R.id.messageDialogDoNotShowAgainCheckboxLayout).performClick();
        assertTrue(((CheckBox) hint.findViewById(R.id.messageDialogDoNotShowAgainCheckbox)).isChecked());
        // The choice is stored as soon as the row is ticked, before the dialog is confirmed.
        assertTrue(prefs.getBoolean("DONT_SHOW_CHECKUP_ALARM_CREATION_DIALOG", false));
        pressDialogButton(R.id.dialogButtonConfirmation);
        assertFalse(hint.isShowing());
        children.findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).performClick();
        children.findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).performClick();
        ShadowLooper.idleMainLooper();
        // The two clicks untick and tick the alarm row again. Because the choice is stored, no new
        // dialog appears, and the latest dialog is still the same object.
        assertSame(hint, ShadowDialog.getLatestDialog());

        // yes/no: "no" keeps the child
        children.findViewById(R.id.childrenDataButtonDelete).performClick();
        ShadowLooper.idleMainLooper();
        pressDialogButton(R.id.dialogButtonCancel);
        // A fresh ServiceChild reads the store, so both children must still be there after "no".
        assertEquals(2, new ServiceChild(children).getChildren().size());

        // the wait dialog ignores Back while the task runs and closes when it ends; closing it
        // again afterwards (as the welcome screen's onPause does after a restore) is harmless
        List<Runnable> background = new ArrayList<>();
        // From here on, background tasks are only queued, which keeps the delete running while the
        // wait dialog is checked.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        children.findViewById(R.id.childrenDataButtonDelete).performClick();
        ShadowLooper.idleMainLooper();
        pressDialogButton(R.id.dialogButtonConfirmation);
        // The wait dialog is a fragment added under the tag "WaitDialog"; its Dialog holds the
        // views.
        WaitDialog wait = (WaitDialog) children.getSupportFragmentManager().findFragmentByTag("WaitDialog");
        Dialog waiting = wait.getDialog();
        assertEquals(children.getString(R.string.text_deleting), text(waiting, R.id.waitDialogMessageText));
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of a Back press were sent, and the dialog is still showing.
        assertTrue(waiting.isShowing());
        background.forEach(Runnable::run);
        // The queued tasks run first; the idle then delivers their completion on the main thread,
        // which closes the wait dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(waiting.isShowing());
        assertNull(new ServiceChild(children).getChild(ben.getId()));
        wait.dismiss();
        // Any exception from the second dismiss, or from the fragment work it queues, surfaces
        // during this idle and fails the test.
        ShadowLooper.idleMainLooper();
    }

    // ---------------------------------------------------------------------------------------------

    private static void assertScreen(Activity screen, Class<?> type, Child child) {
        // The exact class is compared, so a subclass of the expected screen would fail.
        assertEquals(type, screen.getClass());
        assertEquals(child.getId(), screen.getIntent().getIntExtra(CHILD_ID, 0));
        // A screen that finished itself right after opening would fail here.
        assertFalse(screen.isFinishing());
    }

    private static Activity openTile(MainActivity main, int tileId) {
        main.findViewById(tileId).performClick();
        // The tile click starts an activity, and follow returns it.
        return AppTestSupport.follow(main);
    }

    /** Picks the child the screen does not show in its toolbar's child list and checks the switch. */
    private void switchChild(Activity screen) {
        // The selected child is read from the preferences on every call, so successive calls
        // alternate between the two stored children. With only one child, the findFirst().get()
        // below throws.
        Child shown = children.getChild(prefs.getInt("LAST_SELECTED_CHILD_ID", -1));
        Child child = children.getChildren().stream().filter(c -> c.getId() != shown.getId()).findFirst().get();
        pickInList(openChildList(screen), child.getFirstname());
        assertEquals(child.getId(), prefs.getInt("LAST_SELECTED_CHILD_ID", -1));
        // The expected toast is text_child_switch with its {1} placeholder replaced by the picked
        // child's first name.
        assertEquals(screen.getString(R.string.text_child_switch).replace("{1}", child.getFirstname()),
                ShadowToast.getTextOfLatestToast());
    }

    private static PopupWindow openChildList(Activity screen) {
        screen.findViewById(R.id.toolbarChildImage).performClick();
        ShadowLooper.idleMainLooper();
        // The child list is a PopupWindow; the latest one the application has seen is taken, and
        // it must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void pickInList(PopupWindow popup, String firstname) {
        RecyclerView rows = popup.getContentView().findViewById(R.id.toolbarChildSelectionRecyclerView);
        // The idle lets the popup's list bind and lay out its rows before they are searched.
        ShadowLooper.idleMainLooper();
        // Only laid-out rows count as children of the list, so a name outside the visible rows
        // ends in the AssertionError below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.toolbarChildSelectionRowName);
            // contentEquals compares characters with the row's CharSequence, whether or not it is
            // a plain String.
            if (firstname.contentEquals(name.getText())) {
                rows.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + firstname);
    }

    private static void openFirstRow(Activity children) {
        RecyclerView rows = children.findViewById(R.id.childrenList);
        // The first settle lays out the list so row 0 exists; the second lets the form open after
        // the click.
        settle();
        rows.getChildAt(0).performClick();
        settle();
    }

    private static List<String> switcherTexts(Activity activity) {
        // Collects the text of each view in the title switcher, including ones not currently
        // shown.
        TextSwitcher title = activity.findViewById(R.id.toolbarTitle);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < title.getChildCount(); i++) {
            texts.add(((TextView) title.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}

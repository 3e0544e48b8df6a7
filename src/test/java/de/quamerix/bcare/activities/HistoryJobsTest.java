/*
 * Tests the history screen end to end under Robolectric, starting from the launcher's drawer and
 * checking what the user sees. The setup stores a child and five tasks through the real task
 * services: three today and two yesterday. Each test then opens the history through openHistory,
 * which keeps the activity controller in historyScreen for lifecycle steps. The tests read rows
 * through showTab, tab, list, rows and titles, and each helper shows the page first, because a
 * page's fragment can only be found once it has been created. Expected dates and times are built
 * from the same DateFormat instances the rows are compared against, so the checks follow the
 * default locale.
 */
package de.quamerix.bcare.activities;

import static de.quamerix.bcare.AppTestSupport.clickDrawerEntry;
import static de.quamerix.bcare.AppTestSupport.rowWithText;
import static de.quamerix.bcare.AppTestSupport.shownText;
import static de.quamerix.bcare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.tasks.IServiceTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServicePlayTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.AccessibilityManager;

/**
 * Jobs of the history screen (drawer entry 'History'), on tasks recorded through the app's task
 * services: today a feeding, a diaper change and a running sleep; yesterday a play and a feeding.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * Tab titles indexed by ViewPager position. showTab matches the strip's texts against these,
     * while tab uses the same index in the fragment tag, so order matters.
     */
    private static final String[] TABS = {"All", "Feeding", "Pumping", "Hygiene", "Health", "Play"};

    /**
     * The child whose five tasks setUp stores. Tests compare its id against intent extras and read
     * its birthday back from the service.
     */
    private Child anna;
    /**
     * Today's diaper change, kept so rowOpensItsTask can compare its id with the task id the row
     * sends.
     */
    private Task<HygieneTaskActivity> diaperToday;
    /**
     * Set by openHistory. returningFromTheTaskScreenShowsItsChanges uses it to stop the history
     * and bring it back.
     */
    private ActivityController<HistoryActivity> historyScreen;

    @Before
    public void setUp() {
        AppTestSupport.allowStorageAndCamera();
        // AsyncTasks run at once; their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every task below is stored under this child, so the screen, opened for the launcher's
        // child, shows them.
        anna = AppTestSupport.storeChild("Anna", 3, false);
        // Today's feeding, 8:15 to 8:40, on the left breast, which the feeding tab shows as its
        // row title.
        record(anna, ETaskType.EAT, new EatTaskActivity(0, EEatType.LEFT_BREAST, at(0, 8, 15)), at(0, 8, 40),
                new ServiceEatTaskActivity(RuntimeEnvironment.getApplication()));
        diaperToday = record(anna, ETaskType.HYGIENE, new HygieneTaskActivity(0, EHygieneType.DIAPER, at(0, 19, 30)),
                at(0, 19, 35), new ServiceHygieneTaskActivity(RuntimeEnvironment.getApplication()));
        // A null end time leaves the sleep running, and its row ends in " - running" instead of an
        // end time.
        record(anna, ETaskType.HEALTH, new HealthTaskActivity(0, EHealthType.SLEEP, at(0, 21, 0)), null,
                new ServiceHealthTaskActivity(RuntimeEnvironment.getApplication()));
        // The two yesterday tasks, at(-1, ...), stay off today's lists and appear only after one
        // step back.
        record(anna, ETaskType.PLAY, new PlayTaskActivity(0, at(-1, 10, 0)), at(-1, 10, 30),
                new ServicePlayTaskActivity(RuntimeEnvironment.getApplication()));
        record(anna, ETaskType.EAT, new EatTaskActivity(0, EEatType.RIGHT_BREAST, at(-1, 14, 5)), at(-1, 14, 20),
                new ServiceEatTaskActivity(RuntimeEnvironment.getApplication()));
    }

    /** J-KIDS-1: today's tasks of the child in the six tabs, each row with its type and times. */
    @Test
    public void showsTheDaysTasksInSixTabs() {
        HistoryActivity history = openHistory();
        String today = DateFormat.getDateInstance(DateFormat.SHORT).format(at(0, 0, 0).getTime());

        // The All tab lists the latest start first: sleep 21:00, diaper 19:30, feeding 8:15.
        assertEquals(Arrays.asList(
                "Health " + today + " " + time(0, 21, 0) + " - running",
                "Hygiene " + today + " " + time(0, 19, 30) + " - " + time(0, 19, 35),
                "Feeding " + today + " " + time(0, 8, 15) + " - " + time(0, 8, 40)), rows(history, 0));
        assertEquals(Arrays.asList("Left breast " + today + " " + time(0, 8, 15) + " - " + time(0, 8, 40)),
                rows(history, 1));
        // No pumping was recorded, so rows gives an empty list because the list view is hidden,
        // and the empty-state text shows instead.
        assertEquals(Arrays.asList(), rows(history, 2));
        assertEquals("No entries", shownText(tab(history, 2).getView().findViewById(R.id.historyNoTasksText)));
        assertEquals(Arrays.asList("Diaper change " + today + " " + time(0, 19, 30) + " - " + time(0, 19, 35)),
                rows(history, 3));
        assertEquals(Arrays.asList("Health " + today + " " + time(0, 21, 0) + " - running"), rows(history, 4));
        // The only play task is yesterday's, so today's play tab is empty.
        assertEquals(Arrays.asList(), rows(history, 5));
    }

    /** J-KIDS-2: previous/next day and the date picker, bounded by the birthday and today. */
    @Test
    public void changesTheDayWithinBirthdayAndToday() {
        HistoryActivity history = openHistory();
        View previous = history.findViewById(R.id.historyButtonPrevious);
        View next = history.findViewById(R.id.historyButtonNext);
        // On today the next button is hidden, because no later day may be chosen.
        assertEquals(View.INVISIBLE, next.getVisibility());

        // Each day change loads asynchronously, so the main looper is idled before reading the
        // date and the lists.
        previous.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dateText(at(-1, 0, 0)), shownText(history.findViewById(R.id.historyDate)));
        assertEquals(View.VISIBLE, next.getVisibility());
        // Yesterday's feeding at 14:05 sorts above the play at 10:00.
        assertEquals(Arrays.asList("Feeding", "Play"), titles(history, 0));
        assertEquals(Arrays.asList("Play"), titles(history, 5));

        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dateText(at(0, 0, 0)), shownText(history.findViewById(R.id.historyDate)));
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(Arrays.asList(), titles(history, 5));
        // titles keeps only the first word, so "Left breast" becomes "Left".
        assertEquals(Arrays.asList("Left"), titles(history, 1));

        history.findViewById(R.id.historyDate).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar birthday = new ServiceChild(history).getChild(anna.getId()).getBirthday();
        // The picker's lower bound is the child's stored birthday, read back through the service
        // rather than recomputed.
        assertEquals(birthday.getTimeInMillis(), picker.getDatePicker().getMinDate());
        assertTrue(picker.getDatePicker().getMaxDate() >= at(0, 0, 0).getTimeInMillis());
        // Picking the birthday moves the screen to the lower bound, which hides the previous
        // button.
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dateText(birthday), shownText(history.findViewById(R.id.historyDate)));
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // No task was recorded on that day, so the All and feeding tabs are empty.
        assertEquals(Arrays.asList(), titles(history, 0));
        assertEquals(Arrays.asList(), titles(history, 1));
    }

    /** J-KIDS-3: a row of the hygiene tab opens that task on its task screen. */
    @Test
    public void rowOpensItsTask() {
        HistoryActivity history = openHistory();
        // The tab is shown first so its fragment and list exist before a row is clicked.
        showTab(history, 3);
        list(history, 3).getChildAt(0).performClick();

        // peekNextStartedActivity leaves the intent queued, so AppTestSupport.follow can still
        // open the task screen from it.
        Intent intent = shadowOf(history).peekNextStartedActivity();
        // getIntExtra falls back to 0 when an extra is missing, and no stored id is 0, so a
        // missing extra fails these checks.
        assertEquals(ETaskType.HYGIENE.getId(), intent.getIntExtra("de.quamerix.bcare.activities.constants.task_type", 0));
        assertEquals(diaperToday.getId(), intent.getIntExtra("de.quamerix.bcare.activities.constants.task_id", 0));
        assertEquals(anna.getId(), intent.getIntExtra("de.quamerix.bcare.activities.constants.child_id", 0));
        TaskMainActivity taskScreen = AppTestSupport.follow(history);
        ShadowLooper.idleMainLooper();
        View row = rowWithText(taskScreen.findViewById(R.id.taskActivityDetailsActivitiesList), R.id.taskActivitiesRowTitle,
                "Diaper change");
        assertEquals(time(0, 19, 30) + " - " + time(0, 19, 35), text(row, R.id.taskActivitiesRowTime));
    }

    /** Back from a task screen opened from a row, the history shows what was changed there. */
    @Test
    public void returningFromTheTaskScreenShowsItsChanges() {
        HistoryActivity history = openHistory();
        showTab(history, 3);
        list(history, 3).getChildAt(0).performClick();
        // The history is paused and stopped as real navigation would do, so the later restart runs
        // the history's return path.
        historyScreen.pause().stop();
        TaskMainActivity taskScreen = AppTestSupport.follow(history);
        ShadowLooper.idleMainLooper();

        rowWithText(taskScreen.findViewById(R.id.taskActivityDetailsActivitiesList), R.id.taskActivitiesRowTitle,
                "Diaper change").performClick();
        ShadowLooper.idleMainLooper();
        // Abort plus the confirmation in the dialog removes the diaper change, so the hygiene tab
        // is expected to be empty afterwards.
        taskScreen.findViewById(R.id.taskActivityDetailsButtonAbort).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonConfirmation).performClick();
        ShadowLooper.idleMainLooper();
        taskScreen.finish();
        // Restarting and resuming the same controller checks that the history reloads without
        // being recreated.
        historyScreen.restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(), titles(history, 3));
        // Only the running sleep and the morning feeding remain today once the diaper change is
        // gone.
        assertEquals(Arrays.asList("Health", "Feeding"), titles(history, 0));
    }

    /** G-KIDS-6: switching the child reloads every tab and re-checks the day against the new birthday. */
    @Test
    public void switchingTheChildReloadsTheList() {
        Child ben = AppTestSupport.storeChild("Ben", 0, true);
        // Ben's only task is a pumping session today, so after the switch the All tab shows just
        // "Pumping".
        record(ben, ETaskType.EXPRESS_BREAST_MILK, new ExpressBreastMilkTaskActivity(0, EEatType.RIGHT_BREAST, at(0, 7, 0)),
                at(0, 7, 20), new ServiceExpressBreastMilkTaskActivity(RuntimeEnvironment.getApplication()));
        HistoryActivity history = openHistory();
        // The test moves to yesterday first, so it can see whether switching the child resets the
        // shown day.
        history.findViewById(R.id.historyButtonPrevious).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Feeding", "Play"), titles(history, 0));

        history.findViewById(R.id.toolbarChildImage).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.toolbarChildSelectionRecyclerView);
        rowWithText(children, R.id.toolbarChildSelectionRowName, "Ben").performClick();
        ShadowLooper.idleMainLooper();

        // After the switch the day is back to today, and the previous button is hidden, which
        // means the shown day is at the new child's lower bound.
        assertEquals(dateText(at(0, 0, 0)), shownText(history.findViewById(R.id.historyDate)));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.historyButtonPrevious).getVisibility());
        assertEquals(Arrays.asList("Pumping"), titles(history, 0));
        assertEquals(Arrays.asList(), titles(history, 1));
    }

    /** Day range: a task belongs to the day it starts on, one starting at midnight to the new day only. */
    @Test
    public void tasksBelongToTheDayTheyStartOn() {
        // A sleep from yesterday 23:00 to today 6:00 belongs to yesterday only, so today's Health
        // row is still the 21:00 sleep.
        record(anna, ETaskType.HEALTH, new HealthTaskActivity(0, EHealthType.SLEEP, at(-1, 23, 0)), at(0, 6, 0),
                new ServiceHealthTaskActivity(RuntimeEnvironment.getApplication()));
        // A play starting exactly at midnight lands last on today's list and not on yesterday's.
        record(anna, ETaskType.PLAY, new PlayTaskActivity(0, at(0, 0, 0)), at(0, 0, 30),
                new ServicePlayTaskActivity(RuntimeEnvironment.getApplication()));
        HistoryActivity history = openHistory();
        assertEquals(Arrays.asList("Health", "Hygiene", "Feeding", "Play"), titles(history, 0));

        history.findViewById(R.id.historyButtonPrevious).performClick();
        ShadowLooper.idleMainLooper();
        DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
        // A task ending on a later day shows both dates joined by " - " in its date field.
        assertEquals(Arrays.asList(
                "Health " + date.format(at(-1, 0, 0).getTime()) + " - " + date.format(at(0, 0, 0).getTime())
                        + " " + time(-1, 23, 0) + " - " + time(0, 6, 0),
                "Feeding " + date.format(at(-1, 0, 0).getTime()) + " " + time(-1, 14, 5) + " - " + time(-1, 14, 20),
                "Play " + date.format(at(-1, 0, 0).getTime()) + " " + time(-1, 10, 0) + " - " + time(-1, 10, 30)),
                rows(history, 0));
    }

    /** A feeding task of both sides with a diaper change between them is one row of the 'All' tab. */
    @Test
    public void taskWithAnotherBetweenItsActivitiesIsOneRow() {
        // The same service is kept so that the second activity can be added to the existing task.
        ServiceEatTaskActivity eat = new ServiceEatTaskActivity(RuntimeEnvironment.getApplication());
        Task<EatTaskActivity> feeding = record(anna, ETaskType.EAT, new EatTaskActivity(0, EEatType.LEFT_BREAST, at(-2, 11, 0)),
                at(-2, 11, 10), eat);
        record(anna, ETaskType.HYGIENE, new HygieneTaskActivity(0, EHygieneType.DIAPER, at(-2, 11, 12)), at(-2, 11, 14),
                new ServiceHygieneTaskActivity(RuntimeEnvironment.getApplication()));
        // A second activity of the same task, 11:15 to 11:25, after the diaper change from 11:12
        // to 11:14.
        EatTaskActivity right = new EatTaskActivity(feeding.getId(), EEatType.RIGHT_BREAST, at(-2, 11, 15));
        right.setEndTime(at(-2, 11, 25));
        // Created directly, not through record, so no new task is made and the activity joins the
        // feeding.
        eat.createTaskActivity(right);
        HistoryActivity history = openHistory();
        // Two steps back reach the day two days ago, and one idle lets the loads finish.
        history.findViewById(R.id.historyButtonPrevious).performClick();
        history.findViewById(R.id.historyButtonPrevious).performClick();
        ShadowLooper.idleMainLooper();

        String day = DateFormat.getDateInstance(DateFormat.SHORT).format(at(-2, 0, 0).getTime());
        // The feeding is one row from its first start, 11:00, to its last end, 11:25, and sorts
        // below the diaper change, which starts later at 11:12.
        assertEquals(Arrays.asList("Hygiene " + day + " " + time(-2, 11, 12) + " - " + time(-2, 11, 14),
                "Feeding " + day + " " + time(-2, 11, 0) + " - " + time(-2, 11, 25)), rows(history, 0));
    }

    /** Access check: after the trial, rows of full-version task types are greyed out, the others not. */
    @Test
    public void endedTrialGreysOutFullVersionRows() {
        // Marks the trial as ended before the screen opens, so the rows are built under the
        // restricted access.
        new AccessibilityManager(RuntimeEnvironment.getApplication()).setTestPeriodAlreadyEnded();
        HistoryActivity history = openHistory();

        // Health and hygiene rows are greyed out, while the feeding row is not.
        assertEquals(Arrays.asList("Health", "Hygiene"), disabledTitles(history, 0));
        assertEquals(Arrays.asList(), disabledTitles(history, 1));
        // The first word of "Diaper change" is what disabledTitles keeps.
        assertEquals(Arrays.asList("Diaper"), disabledTitles(history, 3));
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the history from the launcher's drawer entry, with the intent the drawer sent. */
    private HistoryActivity openHistory() {
        MainActivity main = AppTestSupport.launch();
        clickDrawerEntry(main, R.string.menu_history);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The test checks that the drawer really started the history before building the screen
        // from that same intent.
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and the controller is kept for the tests that drive
        // the lifecycle.
        historyScreen = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
        // Lets the asynchronous task loading deliver its results before the caller reads the
        // screen.
        ShadowLooper.idleMainLooper();
        return historyScreen.get();
    }

    /** Selects a tab by its title in the toolbar's tab strip. */
    private static void showTab(HistoryActivity history, int position) {
        ViewGroup tabs = history.findViewById(R.id.toolbarSlidingTabs);
        // The tab views are looked up as children of the layout's first child, each cast to
        // TextView.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each view whose text equals the wanted title is clicked, and contentEquals compares
            // the CharSequence without converting it.
            if (TABS[position].contentEquals(((TextView) strip.getChildAt(i)).getText())) {
                strip.getChildAt(i).performClick();
            }
        }
        // Idling lets the page switch create the fragment and finish its load.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment tab(HistoryActivity history, int position) {
        // Finds the page by the tag "android:switcher:<pager id>:<position>", which only works
        // once that page's fragment exists. That is why callers show the tab first.
        return history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.historyViewPager + ":" + position);
    }

    private static RecyclerView list(HistoryActivity history, int position) {
        return tab(history, position).getView().findViewById(R.id.historyTaskList);
    }

    /** The shown rows of a tab as "title date time". */
    private static List<String> rows(HistoryActivity history, int position) {
        showTab(history, position);
        RecyclerView list = list(history, position);
        List<String> rows = new ArrayList<>();
        // A hidden list counts as no rows, and only the row views currently laid out are read.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins title, date and time with single spaces, e.g. "Play <date> <10:00> - <10:30>",
            // in the shape the tests build.
            rows.add(text(row, R.id.historyRowTitle) + " " + text(row, R.id.historyRowDate) + " " + text(row, R.id.historyRowTime));
        }
        return rows;
    }

    private static List<String> disabledTitles(HistoryActivity history, int position) {
        showTab(history, position);
        RecyclerView list = list(history, position);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as disabled when its greyed-out overlay is visible, and its title is
            // cut at the first space.
            if (list.getChildAt(i).findViewById(R.id.historyRowDisabled).getVisibility() == View.VISIBLE) {
                titles.add(text(list.getChildAt(i), R.id.historyRowTitle).split(" ")[0]);
            }
        }
        return titles;
    }

    private static List<String> titles(HistoryActivity history, int position) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(history, position)) {
            // Every row string holds at least the space that rows inserts, so indexOf never
            // returns -1 here.
            titles.add(row.substring(0, row.indexOf(' ')));
        }
        return titles;
    }

    private static String dateText(Calendar day) {
        // Builds the header's expected text: the long weekday name, a comma, then the short date,
        // in the default locale.
        return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault()) + ", "
                + DateFormat.getDateInstance(DateFormat.SHORT).format(day.getTime());
    }

    private static String time(int dayOffset, int hour, int minute) {
        // Formats the same instant that at builds, so it matches the time shown on a row for that
        // record.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(at(dayOffset, hour, minute).getTime());
    }

    /**
     * Takes the current moment, moves it by dayOffset days and sets the clock time. For example,
     * at(-1, 0, 0) is yesterday's midnight.
     */
    private static Calendar at(int dayOffset, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // add rolls across month and year ends, so a day offset stays correct on the first of a
        // month.
        time.add(Calendar.DAY_OF_MONTH, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so that stored times and expected times compare
        // equal.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** Records one activity as the task screen does: task first, then the activity under it. */
    private static <T extends BaseTaskActivity> Task<T> record(Child child, ETaskType type, T activity, Calendar end,
            IServiceTaskActivity<T> service) {
        // The task is created first because the activity needs the task's stored id as its parent.
        Task<T> task = new ServiceTask(RuntimeEnvironment.getApplication()).createTask(new Task<T>(child.getId(), type));
        activity.setTaskId(task.getId());
        // A null end leaves the activity running, as setUp does for the sleep.
        activity.setEndTime(end);
        service.createTaskActivity(activity);
        // A positive id shows the service stored the activity before any screen reads it.
        assertTrue(activity.getId() > 0);
        return task;
    }
}

/*
 * Robolectric tests that walk through the task screens as a user would. They tap main-menu tiles,
 * header buttons, floating action buttons and dialogs, then read back what the task services and
 * the raw task_activity table hold and what reopened screens show. The helpers share one main
 * activity kept in the field main and launched on first use; open taps a tile on it and follows
 * into the started task screen, and reopen clears the field so a fresh launch reloads stored
 * tasks. tap, select, enter and confirm each end with settle before the next step reads the
 * screen.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import static de.quamerix.bcare.AppTestSupport.settle;
import static de.quamerix.bcare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.HistoryActivity;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.DatabaseHelper;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.FoodType;
import de.quamerix.bcare.model.HygieneData;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.payed.intentservices.RunningActivityStopService;
import de.quamerix.bcare.services.ServiceFood;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.DateTimeUtils;

/**
 * The jobs of the task screens (eat, express, hygiene, health, play), each reached from the
 * launcher's main menu and driven through the screen's own buttons, fields and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * Intent extra keys read back from started task screens; they must match the keys the app puts
     * into those intents.
     */
    private static final String CHILD_ID = "de.quamerix.bcare.activities.constants.child_id";
    private static final String TASK_ID = "de.quamerix.bcare.activities.constants.task_id";

    /**
     * The child stored before each test; every lookup of tasks and running activities uses its id.
     */
    private Child anna;
    /**
     * Null until main() first launches it; reopen sets it back to null so the next open launches
     * anew.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // AsyncTasks (task loading, list gaps) run at once; their results arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants storage and camera access before any screen is opened.
        AppTestSupport.allowStorageAndCamera();
        // The main menu then opens its task screens for this child.
        anna = AppTestSupport.storeChild("Anna", 3, false);
    }

    @Test
    public void eachMainMenuTileOpensItsTaskScreenForTheSelectedChild() {
        // tiles and types are parallel arrays: index i of tiles must open a screen for the type at
        // the same index.
        int[] tiles = { R.id.taskChoiceLayoutEat, R.id.taskChoiceLayoutExpress, R.id.taskChoiceLayoutChangeDiaper,
                R.id.taskChoiceLayoutHealth, R.id.taskChoiceLayoutPlay };
        ETaskType[] types = { ETaskType.EAT, ETaskType.EXPRESS_BREAST_MILK, ETaskType.HYGIENE, ETaskType.HEALTH, ETaskType.PLAY };

        for (int i = 0; i < tiles.length; i++) {
            // Every iteration taps a tile on the same main activity, each tap starting a new task
            // screen.
            TaskMainActivity screen = open(tiles[i]);

            assertEquals(types[i], fragment(screen).getTask().getTaskType());
            assertEquals(anna.getId(), fragment(screen).getTask().getChildId());
            // The toolbar title is the string resource of the task type.
            assertEquals(screen.getString(types[i].getResourceId()), text(screen, R.id.toolbarExtensionTitle));
        }
    }

    @Test
    public void lastActivityTileAndHistoryRowOpenTheStoredTask() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutPlay);
        // Starting and then finishing a play stores one ended activity, so the play tile gets a
        // last-activity overlay.
        tap(screen.findViewById(R.id.taskActivitySingleButtonStart));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        int taskId = lastTask(ETaskType.PLAY).getId();

        // A fresh main activity is needed for the overlay to reflect the stored task.
        screen = reopen(R.id.taskChoicePlayLastOverlay);
        // The overlay passes the stored task's id in the intent, and the fragment loads that same
        // task.
        assertEquals(taskId, screen.getIntent().getIntExtra(TASK_ID, 0));
        assertEquals(taskId, fragment(screen).getTask().getId());
        assertEquals(2, list(screen).getAdapter().getItemCount()); // header and the stored activity

        // Opened from the newly launched main activity that reopen stored in main.
        HistoryActivity history = AppTestSupport.openDrawerEntry(main, R.string.menu_history);
        RecyclerView rows = history.findViewById(R.id.historyViewPager).findViewById(R.id.historyTaskList);
        // The last visible history row is taken to be the stored play task; the intent it starts
        // must carry both the task id and the child id.
        tap(rows.getChildAt(rows.getChildCount() - 1));
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(TaskMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(taskId, opened.getIntExtra(TASK_ID, 0));
        assertEquals(anna.getId(), opened.getIntExtra(CHILD_ID, 0));
    }

    @Test
    public void eachHeaderButtonStartsARunningActivityOfItsKind() {
        // Each row: the tile to open, the header button to press, and the kind name that kind()
        // must return for the started activity.
        Object[][] buttons = {
                { R.id.taskChoiceLayoutEat, R.id.eatTaskActivityHeaderButtonLeftBreastStart, "LEFT_BREAST" },
                { R.id.taskChoiceLayoutEat, R.id.eatTaskActivityHeaderButtonRightBreastStart, "RIGHT_BREAST" },
                { R.id.taskChoiceLayoutEat, R.id.eatTaskActivityHeaderButtonBottleStart, "BOTTLE" },
                { R.id.taskChoiceLayoutEat, R.id.eatTaskActivityHeaderButtonComplementaryFoodStart, "COMPLEMENTARY_FOOD" },
                { R.id.taskChoiceLayoutExpress, R.id.expressTaskActivityHeaderButtonLeftStart, "LEFT_BREAST" },
                { R.id.taskChoiceLayoutExpress, R.id.expressTaskActivityHeaderButtonRightStart, "RIGHT_BREAST" },
                { R.id.taskChoiceLayoutChangeDiaper, R.id.hygieneTaskActivityHeaderButtonLeftStart, "BATH" },
                { R.id.taskChoiceLayoutChangeDiaper, R.id.hygieneTaskActivityHeaderButtonRightStart, "DIAPER" },
                { R.id.taskChoiceLayoutHealth, R.id.healthTaskActivityHeaderButtonLeftStart, "SLEEP" },
                { R.id.taskChoiceLayoutHealth, R.id.healthTaskActivityHeaderButtonRightStart, "MEDICINE" },
                { R.id.taskChoiceLayoutPlay, R.id.taskActivitySingleButtonStart, "PLAY" } };

        for (Object[] button : buttons) {
            TaskMainActivity screen = open((Integer) button[0]);
            tap(screen.findViewById((Integer) button[1]));

            // Exactly one running task, so a start must not leave an earlier activity running
            // beside it.
            List<Task<BaseTaskActivity>> running = tasks().getCurrentRunningTasks(anna.getId());
            assertEquals(1, running.size());
            assertEquals(button[2], kind(running.get(0)));
            // An end time of zero marks the activity as still running.
            assertEquals(0, row(running.get(0).getRunningTaskActivity().getId())[1]); // END_TIME

            // cancel it again, so the next start is not beside a running task
            tap(screen.findViewById(R.id.taskActivityDetailsButtonAbort));
            // The abort asks first; confirming removes the running activity.
            confirm();
            assertTrue(tasks().getCurrentRunningTasks(anna.getId()).isEmpty());
        }
    }

    @Test
    public void finishingEndsTheActivityAndAsksForBottleFoodAndExpressAmounts() {
        TaskMainActivity eat = open(R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart));
        // A left-breast feed ends at once on finish, with no amount dialog.
        tap(eat.findViewById(R.id.taskActivityDetailsButtonFinish));
        assertEnded(lastTask(ETaskType.EAT).getLastTaskActivity().getId());

        eat = open(R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonBottleStart));
        // Read while running, because the activity id is needed after the finish too.
        Task<BaseTaskActivity> bottleTask = running();
        tap(eat.findViewById(R.id.taskActivityDetailsButtonFinish));
        // The finish opens an amount dialog; entering nothing keeps the amount at 0.
        enter(""); // the amount stays 0: the bottle is ended all the same
        // Looked up by the id taken while it ran rather than taken as the last activity.
        EatTaskActivity bottle = activity(tasks().getEatTask(bottleTask.getId()), bottleTask.getRunningTaskActivity().getId());
        assertEnded(bottle.getId());
        assertEquals(0, bottle.getAmount());

        eat = open(R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonComplementaryFoodStart));
        Task<BaseTaskActivity> foodTask = running();
        tap(eat.findViewById(R.id.taskActivityDetailsButtonFinish));
        // The typed 80 is stored as the amount of the complementary food.
        enter("80");
        EatTaskActivity food = activity(tasks().getEatTask(foodTask.getId()), foodTask.getRunningTaskActivity().getId());
        assertEnded(food.getId());
        assertEquals(80, food.getAmount());

        TaskMainActivity express = open(R.id.taskChoiceLayoutExpress);
        tap(express.findViewById(R.id.expressTaskActivityHeaderButtonRightStart));
        tap(express.findViewById(R.id.taskActivityDetailsButtonFinish));
        enter(""); // no amount: ended all the same
        // Taken as the last activity of the last express task, which is the one just finished.
        ExpressBreastMilkTaskActivity expressed = tasks().getExpressBreastMilkTask(lastTask(ETaskType.EXPRESS_BREAST_MILK).getId())
                .getLastTaskActivity();
        assertEnded(expressed.getId());
        assertEquals(0, expressed.getAmount());
    }

    @Test
    public void cancellingTheAmountDialogStillEndsTheBottleAndThePumping() {
        TaskMainActivity eat = open(R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonBottleStart));
        int bottle = running().getRunningTaskActivity().getId();
        tap(eat.findViewById(R.id.taskActivityDetailsButtonFinish));
        // Cancelling the amount dialog must still leave the bottle ended.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel));
        assertEnded(bottle);

        TaskMainActivity express = open(R.id.taskChoiceLayoutExpress);
        tap(express.findViewById(R.id.expressTaskActivityHeaderButtonLeftStart));
        int pumping = running().getRunningTaskActivity().getId();
        tap(express.findViewById(R.id.taskActivityDetailsButtonFinish));
        // The same holds for pumping on the express screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel));
        assertEnded(pumping);
    }

    @Test
    public void pastActivitiesAreEnteredByHandAndSavedByFinishOrTheUnsavedChangesDialog() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutHealth);
        // Opens the floating menu; its second-level buttons are only tapped after it expands.
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton1)); // sleep
        // A past activity added by hand is stored by finish.
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        int taskId = lastTask(ETaskType.HEALTH).getId();
        HealthTaskActivity sleep = tasks().getHealthTaskActivity(taskId).getLastTaskActivity();
        assertEquals(EHealthType.SLEEP, sleep.getHealthType());
        // row()[2] is DURATION; 5 * 60 * 1000 = 300,000 ms.
        assertEquals(5 * 60 * 1000L, row(sleep.getId())[2]); // the default duration of 5 minutes

        // Back closes the detail view while the screen stays open.
        screen.onBackPressed(); // closes the details
        settle();
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton2)); // medicine
        // Leaving the new, unsaved medicine by back asks whether to save it.
        screen.onBackPressed();
        settle();
        confirm(); // "save the changes?" yes

        List<HealthTaskActivity> stored = tasks().getHealthTaskActivity(taskId).getTaskActivities();
        assertEquals(2, stored.size());
        // The list is rebuilt after the save, so it must show the new row too.
        assertEquals(3, list(screen).getAdapter().getItemCount()); // header and both activities
    }

    @Test
    public void timesDurationAndNoteAreEditedOnAStoredActivity() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutPlay);
        // The add button opens a new past play activity; finish stores it.
        tap(screen.findViewById(R.id.taskActivityDetailsAddFAB));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        int activityId = lastTask(ETaskType.PLAY).getLastTaskActivity().getId();
        screen.onBackPressed();
        settle();

        // Child 0 is the header, so child 1 opens the stored play.
        tap(list(screen).getChildAt(1));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Sets start date, start time and duration through the real picker dialogs.
        pickDate(screen.findViewById(R.id.taskActivityDataStartDate), yesterday);
        pickTime(screen.findViewById(R.id.taskActivityDataStartTime), 12, 0);
        // Duration 1:30 gives 90 * 60 * 1000 = 5,400,000 ms.
        pickTime(screen.findViewById(R.id.taskActivityDataDuration), 1, 30);
        tap(screen.findViewById(R.id.taskActivityDataNoteEdit));
        enter("calm");
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        BaseTaskActivity played = tasks().getPlayTaskActivity(lastTask(ETaskType.PLAY).getId()).getLastTaskActivity();
        assertEquals(activityId, played.getId());
        // Only the day of year is compared with yesterday, which matches as long as the year does
        // not change across the step back.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), played.getStartTime().get(Calendar.DAY_OF_YEAR));
        assertEquals(12, played.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(0, played.getStartTime().get(Calendar.MINUTE));
        assertEquals(90 * 60 * 1000L, row(activityId)[2]);
        // The end time follows from start plus duration: 12:00 plus 90 minutes ends at 13:30.
        assertEquals(played.getStartTime().getTimeInMillis() + 90 * 60 * 1000L, played.getEndTime().getTimeInMillis());
        assertEquals("calm", played.getNote());
    }

    @Test
    public void cancellingOrDeletingRemovesTheActivityAndTheLastOneItsTask() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutHealth);
        tap(screen.findViewById(R.id.healthTaskActivityHeaderButtonLeftStart));
        // Cancelling the only, running activity of a new task leaves no stored task of that type.
        tap(screen.findViewById(R.id.taskActivityDetailsButtonAbort)); // "Cancel"
        confirm();
        assertNull(lastTask(ETaskType.HEALTH));

        // Two sleeps added by hand to the same task; back between them returns to the list.
        for (int i = 0; i < 2; i++) {
            tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
            tap(screen.findViewById(R.id.taskActivityDetailsFABButton1));
            tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
            screen.onBackPressed();
            settle();
        }
        int taskId = lastTask(ETaskType.HEALTH).getId();
        assertEquals(2, tasks().getHealthTaskActivity(taskId).getTaskActivities().size());

        tap(list(screen).getChildAt(1));
        // On a stored activity the abort button reads delete instead of cancel.
        assertEquals(screen.getString(R.string.button_delete), text(screen, R.id.taskActivityDetailsButtonAbort));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonAbort));
        confirm();
        // Deleting one of two activities keeps the task.
        assertEquals(1, tasks().getHealthTaskActivity(taskId).getTaskActivities().size());

        tap(list(screen).getChildAt(1));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonAbort));
        confirm();
        // Deleting the last activity removes its task as well.
        assertNull(lastTask(ETaskType.HEALTH));
        assertTrue(fragment(screen).getTask().getId() <= 0); // an empty new task takes its place
    }

    @Test
    public void eatDetailsAreStoredAndShownAgain() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutEat);
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        // Opens a new past bottle activity.
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton3)); // bottle
        tap(screen.findViewById(R.id.taskActivityDataAmountInputEditText));
        enter("120");
        // Chooses position 1 of the food types; the label shown there is read back next instead of
        // being assumed.
        select(screen.findViewById(R.id.taskActivityDataFoodTypeSpinner), 1);
        String foodType = selected(screen, R.id.taskActivityDataFoodTypeSpinner);
        // A producer added through the dialog becomes the chosen one.
        tap(screen.findViewById(R.id.taskActivityDataFoodProducerAddButton));
        enter("Hipp");
        // The checkbox is toggled by a tap on its layout.
        tap(screen.findViewById(R.id.taskActivityDataFoodBottleContentBreastMilkCheckboxLayout));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        EatTaskActivity bottle = tasks().getEatTask(lastTask(ETaskType.EAT).getId()).getLastTaskActivity();
        assertEquals(EEatType.BOTTLE, bottle.getEatType());
        assertEquals(120, bottle.getAmount());
        assertEquals(foodType, bottle.getFoodType());
        assertEquals("Hipp", bottle.getFoodProducer());
        assertTrue(bottle.isBottleContentBreastMilk());

        // The single last-activity overlay on the main menu opens the eat task.
        screen = reopen(R.id.singleWidgetTaskChoiceLastOverlay);
        tap(list(screen).getChildAt(1));
        // split drops the unit after the number: for instance 120 ml gives 120.
        assertEquals("120", text(screen, R.id.taskActivityDataAmountInputEditText).split(" ")[0]);
        assertEquals(foodType, selected(screen, R.id.taskActivityDataFoodTypeSpinner));
        assertEquals("Hipp", selected(screen, R.id.taskActivityDataFoodProducerSpinner));
        assertTrue(((CheckBox) screen.findViewById(R.id.taskActivityDataFoodBottleContentBreastMilkCheckbox)).isChecked());
    }

    @Test
    public void expressAmountIsStoredAndShownAgain() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutExpress);
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        // Opens a new past left-side pumping.
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton1)); // left
        tap(screen.findViewById(R.id.taskActivityDataExpressAmountInputEditText));
        enter("150");
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        ExpressBreastMilkTaskActivity expressed = tasks().getExpressBreastMilkTask(lastTask(ETaskType.EXPRESS_BREAST_MILK).getId())
                .getLastTaskActivity();
        assertEquals(EEatType.LEFT_BREAST, expressed.getType());
        assertEquals(150, expressed.getAmount());

        screen = reopen(R.id.taskChoiceExpressLastOverlay);
        tap(list(screen).getChildAt(1));
        // The shown amount may carry a unit after a space, so only the number is compared.
        assertEquals("150", text(screen, R.id.taskActivityDataExpressAmountInputEditText).split(" ")[0]);
    }

    @Test
    public void healthDetailsAreStoredAndShownAgain() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutHealth);
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton1)); // sleep
        // Toggles the bumpy checkbox of the sleep by a tap on its layout.
        tap(screen.findViewById(R.id.healthActivityDataBumpyLayout));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        screen.onBackPressed();
        settle();

        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton2)); // medicine
        // The label at position 0 is kept to compare after reopening.
        select(screen.findViewById(R.id.healthActivityDataMedicineTypeSpinner), 0);
        String medicineType = selected(screen, R.id.healthActivityDataMedicineTypeSpinner);
        tap(screen.findViewById(R.id.healthActivityDataProducerAddButton));
        enter("Bayer");
        tap(screen.findViewById(R.id.healthActivityDataProductAddButton));
        enter("Nurofen");
        tap(screen.findViewById(R.id.healthActivityDataMedicineTemperatureInputEditText));
        // Decimal input is typed into the number dialog key by key.
        enter("38.5");
        tap(screen.findViewById(R.id.healthActivityDataAmountInputEditText));
        enter("2.5");
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        List<HealthTaskActivity> stored = tasks().getHealthTaskActivity(lastTask(ETaskType.HEALTH).getId()).getTaskActivities();
        // The stored order is not relied on; the sleep is picked by its health type and the
        // medicine is the other one.
        HealthTaskActivity sleep = stored.get(0).getHealthType() == EHealthType.SLEEP ? stored.get(0) : stored.get(1);
        HealthTaskActivity medicine = stored.get(0) == sleep ? stored.get(1) : stored.get(0);
        assertTrue(sleep.isBumpy());
        assertEquals("Bayer", medicine.getProducer());
        assertEquals("Nurofen", medicine.getProduct());
        // A delta of 0.001 covers rounding of the stored decimals.
        assertEquals(38.5, medicine.getTemperature(), 0.001);
        assertEquals(2.5, medicine.getAmount(), 0.001);

        screen = reopen(R.id.taskChoiceHealthLastOverlay);
        RecyclerView rows = list(screen);
        // Row 0 is the header; each later row is opened, and the visible medicine layout tells the
        // medicine row from the sleep row.
        for (int i = 1; i < rows.getChildCount(); i++) {
            tap(rows.getChildAt(i));
            if (screen.findViewById(R.id.healthActivityMedicineDataLayout).getVisibility() == View.VISIBLE) {
                assertEquals(medicineType, selected(screen, R.id.healthActivityDataMedicineTypeSpinner));
                assertEquals("Bayer", selected(screen, R.id.healthActivityDataProducerSpinner));
                assertEquals("Nurofen", selected(screen, R.id.healthActivityDataProductSpinner));
                assertEquals("38.5", text(screen, R.id.healthActivityDataMedicineTemperatureInputEditText).split(" ")[0]);
                assertEquals("2.5", text(screen, R.id.healthActivityDataAmountInputEditText).split(" ")[0]);
            } else {
                assertTrue(((CheckBox) screen.findViewById(R.id.sleepActivityDataBumpy)).isChecked());
            }
            // Back closes the details before the next row is tapped.
            screen.onBackPressed();
            settle();
        }
    }

    @Test
    public void hygieneDetailsAreStoredAndShownAgain() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutChangeDiaper);
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton2)); // diaper
        tap(screen.findViewById(R.id.hygieneActivityDataProducerAddButton));
        enter("Pampers");
        tap(screen.findViewById(R.id.hygieneActivityDataProductAddButton));
        enter("Baby Dry");
        tap(screen.findViewById(R.id.hygieneActivityDataPooPooSpecificAddButton));
        enter("soft");
        // Size position 3 is checked by position after reopening, since the shown label is not
        // compared.
        select(screen.findViewById(R.id.hygieneActivityDataSizeSpinner), 3);
        select(screen.findViewById(R.id.changeDiaperActivityDataWeeWeeAmount), 2);
        select(screen.findViewById(R.id.changeDiaperActivityDataPooPooAmount), 1);
        // Picks green as the poo colour.
        tap(screen.findViewById(R.id.changeDiaperActivityDataPooPooColorGreen));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        screen.onBackPressed();
        settle();

        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton1)); // bath
        tap(screen.findViewById(R.id.hygieneActivityDataHairCheckboxLayout));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        int taskId = lastTask(ETaskType.HYGIENE).getId();
        HygieneTaskActivity diaper = hygiene(taskId, EHygieneType.DIAPER);
        assertEquals("Pampers", diaper.getProducer());
        assertEquals("Baby Dry", diaper.getProduct());
        assertEquals("soft", diaper.getSpecific());
        assertEquals(3, diaper.getSize());
        // Only checks that an amount and colour were stored at all, not which value each position
        // maps to.
        assertTrue(diaper.getAmount2() > 0); // wee
        assertTrue(diaper.getAmount1() > 0); // poo
        assertTrue(diaper.getColor1() > 0);
        // The bath added after the diaper keeps its washed-hair flag.
        assertTrue(hygiene(taskId, EHygieneType.BATH).isWashHair());

        // the bath shows "hair washed" again, and a later edit keeps it
        screen = reopen(R.id.taskChoiceChangeDiaperLastOverlay);
        RecyclerView rows = list(screen);
        for (int i = 1; i < rows.getChildCount(); i++) {
            tap(rows.getChildAt(i));
            // The visible hair checkbox layout marks the bath row; any other row is the diaper.
            if (screen.findViewById(R.id.hygieneActivityDataHairCheckboxLayout).getVisibility() == View.VISIBLE) {
                assertTrue(((CheckBox) screen.findViewById(R.id.hygieneActivityDataHairCheckbox)).isChecked());
                // Editing the bath's note and finishing must not lose the hair flag checked below.
                tap(screen.findViewById(R.id.taskActivityDataNoteEdit));
                enter("warm");
                tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
            } else {
                assertEquals("Pampers", selected(screen, R.id.hygieneActivityDataProducerSpinner));
                assertEquals("Baby Dry", selected(screen, R.id.hygieneActivityDataProductSpinner));
                assertEquals("soft", selected(screen, R.id.hygieneActivityDataPooPooSpecificSpinner));
                assertEquals(3, ((Spinner) screen.findViewById(R.id.hygieneActivityDataSizeSpinner)).getSelectedItemPosition());
                assertTrue(((RadioButton) screen.findViewById(R.id.changeDiaperActivityDataPooPooColorGreen)).isChecked());
            }
            screen.onBackPressed();
            settle();
        }
        HygieneTaskActivity bath = hygiene(taskId, EHygieneType.BATH);
        assertEquals("warm", bath.getNote());
        assertTrue(bath.isWashHair());
    }

    @Test
    public void aSecondNewMedicineTakesTheRememberedProducerAndProduct() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutHealth);
        // Only the first medicine gets producer and product typed in; the second must take them
        // over on its own.
        for (int i = 0; i < 2; i++) {
            tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
            tap(screen.findViewById(R.id.taskActivityDetailsFABButton2)); // medicine
            if (i == 0) {
                tap(screen.findViewById(R.id.healthActivityDataProducerAddButton));
                enter("Bayer");
                tap(screen.findViewById(R.id.healthActivityDataProductAddButton));
                enter("Nurofen");
            }
            tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
            screen.onBackPressed();
            settle();
        }

        List<HealthTaskActivity> stored = tasks().getHealthTaskActivity(lastTask(ETaskType.HEALTH).getId()).getTaskActivities();
        // Both medicines must carry the same producer and product.
        assertEquals(2, stored.size());
        for (HealthTaskActivity medicine : stored) {
            assertEquals("Bayer", medicine.getProducer());
            assertEquals("Nurofen", medicine.getProduct());
        }
    }

    @Test
    public void aSecondNewDiaperTakesTheRememberedSizeProducerAndProduct() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutChangeDiaper);
        // As for medicines: only the first diaper gets size, producer and product set, and the
        // second must carry them too.
        for (int i = 0; i < 2; i++) {
            tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
            tap(screen.findViewById(R.id.taskActivityDetailsFABButton2)); // diaper
            if (i == 0) {
                tap(screen.findViewById(R.id.hygieneActivityDataProducerAddButton));
                enter("Pampers");
                tap(screen.findViewById(R.id.hygieneActivityDataProductAddButton));
                enter("Baby Dry");
                select(screen.findViewById(R.id.hygieneActivityDataSizeSpinner), 3);
            }
            tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
            screen.onBackPressed();
            settle();
        }

        List<HygieneTaskActivity> stored = tasks().getHygieneTaskActivity(lastTask(ETaskType.HYGIENE).getId()).getTaskActivities();
        assertEquals(2, stored.size());
        for (HygieneTaskActivity diaper : stored) {
            assertEquals(3, diaper.getSize());
            assertEquals("Pampers", diaper.getProducer());
            assertEquals("Baby Dry", diaper.getProduct());
        }
    }

    @Test
    public void playOnHisOwnIsStoredAndShownAgain() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutPlay);
        tap(screen.findViewById(R.id.taskActivityDetailsAddFAB));
        // A new play shows the play title in its data view.
        assertEquals(screen.getString(R.string.text_task_play), text(screen, R.id.taskActivityDataTitle));
        // Toggles the on-his-own checkbox by a tap on its layout.
        tap(screen.findViewById(R.id.playActivityDataCheckBoxOnHisOwnLayout));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        int taskId = lastTask(ETaskType.PLAY).getId();
        assertTrue(tasks().getPlayTaskActivity(taskId).getLastTaskActivity().isOnHisOwn());

        screen = reopen(R.id.taskChoicePlayLastOverlay);
        tap(list(screen).getChildAt(1));
        assertTrue(((CheckBox) screen.findViewById(R.id.playActivityDataCheckBoxOnHisOwn)).isChecked());
    }

    @Test
    public void pickListEntriesAreAddedOnceAndDeleted() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutChangeDiaper);
        tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(screen.findViewById(R.id.taskActivityDetailsFABButton2)); // diaper
        tap(screen.findViewById(R.id.hygieneActivityDataProducerAddButton));
        enter("Pampers");
        tap(screen.findViewById(R.id.hygieneActivityDataProducerAddButton));
        // A name differing only in case counts as the same entry, and the stored name keeps the
        // case it was first entered with.
        enter("pampers"); // the same name in other case is no new entry
        assertEquals(1, producers(EHygieneType.DIAPER).size());
        assertEquals("Pampers", producers(EHygieneType.DIAPER).get(0).getName());
        assertEquals("Pampers", selected(screen, R.id.hygieneActivityDataProducerSpinner));

        // Deleting the chosen producer removes the stored entry and leaves the spinner on the
        // empty entry.
        tap(screen.findViewById(R.id.hygieneActivityDataProducerDeleteButton));
        assertTrue(producers(EHygieneType.DIAPER).isEmpty());
        assertEquals("", selected(screen, R.id.hygieneActivityDataProducerSpinner));

        TaskMainActivity eat = open(R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        // Food types are kept per eat type, so the check reads the complementary-food list.
        tap(eat.findViewById(R.id.taskActivityDetailsFABButton4)); // complementary food
        tap(eat.findViewById(R.id.taskActivityDataFoodTypeAddButton));
        enter("Carrots");
        assertTrue(foodTypes(EEatType.COMPLEMENTARY_FOOD).contains("Carrots"));
        tap(eat.findViewById(R.id.taskActivityDataFoodTypeDeleteButton));
        // The delete button removes the food type just added and chosen.
        assertFalse(foodTypes(EEatType.COMPLEMENTARY_FOOD).contains("Carrots"));
    }

    @Test
    public void aNewProducerOrFoodTypeIsShownAsChosen() {
        TaskMainActivity eat = open(R.id.taskChoiceLayoutEat);
        tap(eat.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(eat.findViewById(R.id.taskActivityDetailsFABButton4)); // complementary food
        tap(eat.findViewById(R.id.taskActivityDataFoodProducerAddButton));
        enter("Hipp");
        assertEquals("Hipp", selected(eat, R.id.taskActivityDataFoodProducerSpinner));
        // Each newly added food type must become the chosen one, even when an earlier one already
        // sits in the list.
        for (String foodType : new String[] { "Carrots", "Peas" }) {
            tap(eat.findViewById(R.id.taskActivityDataFoodTypeAddButton));
            enter(foodType);
            assertEquals(foodType, selected(eat, R.id.taskActivityDataFoodTypeSpinner));
        }
    }

    @Test
    public void deletingTheChosenMedicineProducerOrProductShowsTheEmptyEntry() {
        TaskMainActivity health = open(R.id.taskChoiceLayoutHealth);
        tap(health.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        tap(health.findViewById(R.id.taskActivityDetailsFABButton2)); // medicine
        // Each row holds the add button, the delete button and the spinner of one pick list.
        int[][] pickLists = { { R.id.healthActivityDataProducerAddButton, R.id.healthActivityDataProducerDeleteButton,
                R.id.healthActivityDataProducerSpinner }, { R.id.healthActivityDataProductAddButton,
                R.id.healthActivityDataProductDeleteButton, R.id.healthActivityDataProductSpinner } };
        // Two entries are added so that after deleting the chosen one another entry could still be
        // shown; the spinner must show the empty entry all the same.
        for (int[] pickList : pickLists) {
            tap(health.findViewById(pickList[0]));
            enter("Bayer");
            tap(health.findViewById(pickList[0]));
            enter("Nurofen");
            tap(health.findViewById(pickList[1]));
            assertEquals("", selected(health, pickList[2]));
        }
    }

    @Test
    public void anotherRunningTaskShowsItsBannerAndBlocksTheBreastSideInUse() {
        TaskMainActivity eat = open(R.id.taskChoiceLayoutEat);
        // A running left-breast feed stays running for the rest of the test.
        tap(eat.findViewById(R.id.eatTaskActivityHeaderButtonLeftBreastStart));
        int eatTaskId = lastTask(ETaskType.EAT).getId();

        TaskMainActivity express = open(R.id.taskChoiceLayoutExpress);
        // The left pumping side is disabled while the left breast is in use; the right stays
        // enabled.
        assertFalse(express.findViewById(R.id.expressTaskActivityHeaderButtonLeftStart).isEnabled());
        assertTrue(express.findViewById(R.id.expressTaskActivityHeaderButtonRightStart).isEnabled());

        TaskMainActivity play = open(R.id.taskChoiceLayoutPlay);
        // Another task screen shows a banner naming the running eat task.
        assertEquals(View.VISIBLE, play.findViewById(R.id.taskActivityDetailsRunningActivityLayout).getVisibility());
        assertTrue(text(play, R.id.taskActivityDetailsRunningActivityText).contains(play.getString(R.string.text_task_eat)));
        // The go-to button starts the task screen of the running eat task.
        tap(play.findViewById(R.id.taskActivityDetailsRunningActivityGoToButton));
        Intent goTo = shadowOf(play).getNextStartedActivity();
        assertEquals(eatTaskId, goTo.getIntExtra(TASK_ID, 0));
    }

    @Test
    public void leavingARunningTaskPostsANotificationWhoseFinishButtonStopsIt() {
        // The play screen is left paused with its play still running.
        TaskMainActivity screen = leaveARunningPlay().get();

        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's RemoteViews are inflated so their views can be read and clicked.
        View shown = posted.get(0).contentView.apply(screen, null);
        assertEquals("Anna", ((TextView) shown.findViewById(R.id.notificationTitle)).getText().toString());

        // The finish button's pending intent starts a service, which is then resolved to its
        // declared class name.
        shown.findViewById(R.id.notificationTaskActivityButtonFinish).performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RunningActivityStopService.class.getName(),
                screen.getPackageManager().resolveService(stop, 0).serviceInfo.name);
        // The intent service is built and runs handleIntent once, right here on the test thread.
        Robolectric.buildIntentService(RunningActivityStopService.class, stop).create().handleIntent();

        int activityId = lastTask(ETaskType.PLAY).getLastTaskActivity().getId();
        assertEnded(activityId);
        // Ending the activity also removes its notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aScreenLeftOpenKeepsTheActivityFinishedFromTheNotificationEnded() {
        // Turned off so that finishing from the notification does not navigate, and the left
        // screen stays as it is.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("USER_SETTING_NAVIGATE_ON_NOTIFICATION_FINISHED", false).commit();
        ActivityController<TaskMainActivity> controller = leaveARunningPlay();
        TaskMainActivity screen = controller.get();
        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        View finish = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(screen, null)
                .findViewById(R.id.notificationTaskActivityButtonFinish);

        // finish tapped twice: the second reload arrives while the first one still loads the task
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are now collected instead of run, so both task loads wait until both stop
        // services have run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        finish.performClick();
        finish.performClick();
        // Runs the two started stop services one after the other.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildIntentService(RunningActivityStopService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        }
        // Settles once, runs the held loads, then settles again so their results reach the screen.
        settle();
        loads.forEach(Runnable::run);
        settle();

        controller.resume();
        // Pausing the screen again must not post a notification for the play finished from the
        // notification.
        controller.pause(); // leaving the screen again posts no notification of a running activity
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The task the fragment holds must no longer count as running.
        assertFalse(fragment(screen).getTask().isRunning());
    }

    @Test
    public void mainMenuShowsTheLastActivityAndTheTimeSinceItEnded() {
        TaskMainActivity screen = open(R.id.taskChoiceLayoutPlay);
        tap(screen.findViewById(R.id.taskActivityDetailsAddFAB));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The play starts yesterday and lasts one hour, so it ended a day ago.
        pickDate(screen.findViewById(R.id.taskActivityDataStartDate), yesterday);
        pickTime(screen.findViewById(R.id.taskActivityDataDuration), 1, 0);
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        // The stored end time is the base for the passed time shown on the main menu.
        long end = lastTask(ETaskType.PLAY).getLastTaskActivity().getEndTime().getTimeInMillis();

        main = AppTestSupport.launch();
        // Read after the fresh launch so the shown time and the expected time are close.
        long passed = Calendar.getInstance().getTimeInMillis() - end; // about 23 hours
        assertEquals(View.VISIBLE, main.findViewById(R.id.taskChoicePlayLastOverlay).getVisibility());
        assertEquals(main.getString(R.string.text_played), text(main, R.id.taskChoicePlayLastOverlayType));
        assertEquals(View.VISIBLE, main.findViewById(R.id.taskChoicePlayLastOverlayPassedTimeLayout).getVisibility());
        // The expected text is built with DateTimeUtils from passed.
        assertEquals(DateTimeUtils.getTimeTextWithoutSeconds(main, passed), text(main, R.id.taskChoicePlayLastOverlayPassedTime));
        // There is no health task, so its last-activity overlay stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.taskChoiceHealthLastOverlay).getVisibility());
    }

    @Test
    public void savingOrEndingAnActivityResetsTheTaskReminderAlarms() {
        TaskReminder reminder = new TaskReminder(anna.getId(), ETaskActivityType.SLEEP);
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours after an ended sleep.
        reminder.setTime(2 * 60 * 60 * 1000L);
        reminder.setActive(true);
        new ServiceTaskReminder(RuntimeEnvironment.getApplication()).saveReminder(reminder);

        TaskMainActivity screen = open(R.id.taskChoiceLayoutHealth);
        ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
        tap(screen.findViewById(R.id.healthTaskActivityHeaderButtonLeftStart));
        // While the sleep is running, no reminder alarm is scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));

        BaseTaskActivity sleep = lastTask(ETaskType.HEALTH).getLastTaskActivity();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm fires two hours after the sleep's stored end time.
        assertEquals(sleep.getEndTime().getTimeInMillis() + 2 * 60 * 60 * 1000L, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void afterTheTrialFinishingOrSavingAnActivitySetsNoReminderAlarm() {
        AppTestSupport.storeTaskReminder(anna, ETaskActivityType.PLAY, 60 * 60 * 1000L, false);
        // The install date is set 15 days back: 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, which
        // this test takes to be past the trial.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("FIRST_INSTALL_DATE", System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000L).commit();

        TaskMainActivity screen = open(R.id.taskChoiceLayoutPlay);
        ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
        // Both paths are tried: finishing a started play, then saving an added one through the
        // unsaved-changes dialog.
        tap(screen.findViewById(R.id.taskActivitySingleButtonStart));
        tap(screen.findViewById(R.id.taskActivityDetailsButtonFinish));
        screen.onBackPressed(); // closes the details
        settle();
        tap(screen.findViewById(R.id.taskActivityDetailsAddFAB));
        screen.onBackPressed();
        settle();
        confirm(); // "save the changes?" yes

        assertEquals(3, list(screen).getAdapter().getItemCount()); // header and both activities
        // Neither path schedules a reminder alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // ----------------------------------------------------------------------------------------
    // the user's steps

    private MainActivity main() {
        // Launched once and shared by every open call until reopen clears it.
        if (main == null) {
            main = AppTestSupport.launch();
        }
        return main;
    }

    private TaskMainActivity open(int tileId) {
        return open(main(), tileId);
    }

    /** Taps a tile (or its last-activity overlay) of the main menu and opens the started screen. */
    static TaskMainActivity open(MainActivity main, int tileId) {
        // Any tile or overlay works, as long as a tap on it starts a task screen.
        tap(main.findViewById(tileId));
        return AppTestSupport.follow(main);
    }

    /** Opens the play tile, starts a play and leaves the screen (paused), as pressing Home does. */
    private ActivityController<TaskMainActivity> leaveARunningPlay() {
        // The started intent is taken directly so the test holds a controller to pause and resume
        // the screen.
        tap(main().findViewById(R.id.taskChoiceLayoutPlay));
        ActivityController<TaskMainActivity> controller = Robolectric.buildActivity(TaskMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        tap(controller.get().findViewById(R.id.taskActivitySingleButtonStart));
        // Pausing stands for leaving the screen.
        controller.pause();
        return controller;
    }

    /** Starts the app anew, so the main menu shows the stored tasks, and opens a tile. */
    private TaskMainActivity reopen(int tileId) {
        // Dropping the cached main activity makes main() launch a new one.
        main = null;
        return open(tileId);
    }

    /** A finger tap: only on a shown and enabled view. */
    static void tap(View view) {
        // Robolectric's checked click throws when the view is hidden or disabled, failing the test
        // as a real tap could not happen.
        shadowOf(view).checkedPerformClick();
        settle();
    }

    static void select(Spinner spinner, int position) {
        // Settles so the spinner's selection listener has run before the caller reads state.
        spinner.setSelection(position);
        settle();
    }

    /** Types into the shown input dialog key by key and presses its OK button. */
    static void enter(String text) {
        // Reads the dialog that is shown last; the caller must have opened it just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, text);
        tap(dialog.findViewById(R.id.dialogButtonConfirmation));
    }

    static EditText type(Dialog dialog, String text) {
        // Number dialogs are tried first, then text dialogs; a dialog with neither field would
        // fail on append.
        EditText field = dialog.findViewById(R.id.dialogNumberEditTextValue);
        if (field == null) {
            field = dialog.findViewById(R.id.dialogTextEditTextValue);
        }
        // Appended one character at a time so text listeners see each key as during typing.
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field;
    }

    /** Presses "yes" in the shown question dialog. */
    static void confirm() {
        // Works for any question dialog with a confirmation button; it must be the dialog shown
        // last.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonConfirmation));
    }

    static void pickTime(View field, int hour, int minute) {
        tap(field);
        // The field's tap must open a time picker, otherwise the cast fails.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void pickDate(View field, Calendar date) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as DatePickerDialog expects, so the month passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    // ----------------------------------------------------------------------------------------
    // what the screen shows

    static AbstractBaseTaskFragment<?, ?> fragment(TaskMainActivity screen) {
        // The fragment in fragment_base_task holds the task the screen shows.
        return (AbstractBaseTaskFragment<?, ?>) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_base_task);
    }

    static RecyclerView list(TaskMainActivity screen) {
        return screen.findViewById(R.id.taskActivityDetailsActivitiesList);
    }

    /** The text the closed spinner shows. */
    static String selected(Activity screen, int spinnerId) {
        // Reads the view the closed spinner shows for its selection, which must be a TextView.
        return ((TextView) ((Spinner) screen.findViewById(spinnerId)).getSelectedView()).getText().toString();
    }

    // ----------------------------------------------------------------------------------------
    // what is stored

    static ServiceTask tasks() {
        // A new service per call, so every lookup reads the database as it is now.
        return new ServiceTask(RuntimeEnvironment.getApplication());
    }

    /** The child's one running task. */
    private Task<BaseTaskActivity> running() {
        // Takes the first running task; callers start exactly one before calling this.
        return tasks().getCurrentRunningTasks(anna.getId()).get(0);
    }

    /** The task's activity with that id: tasks and activities ended in the same second tie as 'last'. */
    private static <T extends BaseTaskActivity> T activity(Task<T> task, int id) {
        // Scans every activity of the task and returns the one with a matching id.
        for (T activity : task.getTaskActivities()) {
            if (activity.getId() == id) {
                return activity;
            }
        }
        throw new AssertionError("no activity " + id);
    }

    private Task<BaseTaskActivity> lastTask(ETaskType type) {
        // Looks up the test's own child.
        return lastTask(anna, type);
    }

    /** The running task of a type, else the last ended one, else null. */
    static Task<BaseTaskActivity> lastTask(Child child, ETaskType type) {
        // Returns the first task of the requested type in getLastTasks, or null when none matches.
        for (Task<BaseTaskActivity> task : tasks().getLastTasks(child, false)) {
            if (task.getTaskType() == type) {
                return task;
            }
        }
        return null;
    }

    /** The kind of the task's newest activity as its detail row says. */
    private String kind(Task<BaseTaskActivity> task) {
        // Each task type reads its newest activity through its own service call and returns the
        // name of its kind.
        switch (task.getTaskType()) {
            case EAT:
                return tasks().getEatTask(task.getId()).getLastTaskActivity().getEatType().name();
            case EXPRESS_BREAST_MILK:
                return tasks().getExpressBreastMilkTask(task.getId()).getLastTaskActivity().getType().name();
            case HYGIENE:
                return tasks().getHygieneTaskActivity(task.getId()).getLastTaskActivity().getHygieneType().name();
            case HEALTH:
                return tasks().getHealthTaskActivity(task.getId()).getLastTaskActivity().getHealthType().name();
            default:
                // Every other type is read as play: PLAY if the task has a last activity, else
                // null.
                return tasks().getPlayTaskActivity(task.getId()).getLastTaskActivity() != null ? "PLAY" : null;
        }
    }

    private HygieneTaskActivity hygiene(int taskId, EHygieneType type) {
        // Returns the first activity of that hygiene type; the callers store one of each.
        for (HygieneTaskActivity activity : tasks().getHygieneTaskActivity(taskId).getTaskActivities()) {
            if (activity.getHygieneType() == type) {
                return activity;
            }
        }
        throw new AssertionError("no " + type);
    }

    private List<HygieneData> producers(EHygieneType type) {
        // Producers are grouped by hygiene type; a type without entries gives an empty list, not
        // null.
        List<HygieneData> producers = new ServiceHygieneTaskActivity(RuntimeEnvironment.getApplication()).getHygieneProducers().get(type);
        return producers != null ? producers : Collections.<HygieneData>emptyList();
    }

    private List<String> foodTypes(EEatType type) {
        List<String> names = new ArrayList<>();
        // Food types are grouped by eat type; a missing group is read as empty.
        List<FoodType> foodTypes = new ServiceFood(RuntimeEnvironment.getApplication()).getFoodTypes().get(type);
        for (FoodType foodType : foodTypes != null ? foodTypes : Collections.<FoodType>emptyList()) {
            names.add(foodType.getName());
        }
        return names;
    }

    /** START_TIME, END_TIME and DURATION of a task_activity row. */
    static long[] row(int activityId) {
        // Reads the task_activity row straight from the database to check what was stored, not
        // what the model objects report.
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT START_TIME, END_TIME, DURATION, typeof(DURATION) FROM task_activity WHERE ID = ?",
                new String[] { String.valueOf(activityId) })) {
            assertTrue("no activity " + activityId, cursor.moveToFirst());
            // typeof must be integer, so a duration stored as text or real fails here.
            assertEquals("integer", cursor.getString(3));
            // Returned in query order: start, end, duration.
            return new long[] { cursor.getLong(0), cursor.getLong(1), cursor.getLong(2) };
        }
    }

    /** Ended: an end time set, and the duration from start to end in milliseconds. */
    static void assertEnded(int activityId) {
        long[] row = row(activityId);
        // A zero end time still marks a running activity.
        assertTrue(row[1] > 0);
        // For example a start of 1,000,000 and an end of 1,300,000 must store a duration of
        // 300,000.
        assertEquals(row[1] - row[0], row[2]);
    }
}

/*
 * Drives the paid app's home-screen widget through Robolectric, with the shadow AppWidgetManager
 * standing in for the launcher. Each test stores a child, usually with a running eat activity,
 * through the app's task services. It then binds a widget id, runs
 * SingleWidgetConfigurationActivity to pick the eat task, and reads back the views the provider
 * pushed for that id. Clicks on those views are followed to the activity or service intent they
 * start. Redraws come from the AlarmManager's next alarm or from starting MainActivity. Removal
 * and restore edit the shadow's private widgetInfos map and then call
 * SingleWidgetProvider.onReceive directly.
 */
package de.quamerix.bcare.payed.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.R;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.payed.activities.MainActivity;
import de.quamerix.bcare.payed.activities.SingleWidgetConfigurationActivity;
import de.quamerix.bcare.payed.intentservices.RunningActivityStopService;
import de.quamerix.bcare.payed.widget.provider.SingleWidgetProvider;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.PreferenceUtils;

/**
 * Home-screen widget jobs, with Robolectric's AppWidgetManager as the home screen: add and
 * configure, refresh, tap, finish and remove.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {

    /**
     * The shadow binds whatever id bindAppWidgetId is given, so this number only has to agree
     * between the binding, the configure intent and the view lookups. Tests with two widgets use 1
     * to 4 instead.
     */
    private static final int WIDGET_ID = 21;

    private Application app;
    /**
     * Shadow of the application's AppWidgetManager. It keeps the views last applied to each bound
     * id, which is what the widget helpers read.
     */
    private ShadowAppWidgetManager homeScreen;

    @Before
    public void setUp() {
        AppTestSupport.forgetDatabaseHelper();
        app = RuntimeEnvironment.getApplication();
        // This is the application context's manager; activities only write into it after
        // AppTestSupport.shareSystemService has been called on them.
        homeScreen = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** A girl with an eat activity started an hour ago and still running. */
    private Child childWithRunningMeal() {
        return childWithRunningMeal(AppTestSupport.storeChild("Anna", 4, false));
    }

    /** The child with an eat activity started an hour ago and still running. */
    private Child childWithRunningMeal(Child child) {
        // The task is created first because the activity is linked to it by the returned task's
        // id.
        Task<EatTaskActivity> task = new ServiceTask(app).createTask(new Task<EatTaskActivity>(child.getId(), ETaskType.EAT));
        // The start is one hour before now, for example 14:30 becomes 13:30. No end time is set,
        // so the activity counts as running, unlike storeBottleEnded in AlarmJobsTest, which calls
        // setEndTime.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -1);
        new ServiceEatTaskActivity(app).createTaskActivity(new EatTaskActivity(task.getId(), EEatType.LEFT_BREAST, start));
        return child;
    }

    /**
     * The home screen binds a new widget and opens its configuration; the user picks "eat" and
     * presses OK. The screen reaches the application's AppWidgetManager and AlarmManager, as every
     * context reaches the one system service on a device.
     */
    private SingleWidgetConfigurationActivity addEatWidget() {
        return addEatWidget(WIDGET_ID, 0);
    }

    /** As above, with the given widget id, for the child at the given place of the child list (of two or more). */
    private SingleWidgetConfigurationActivity addEatWidget(int widgetId, int childPosition) {
        // The id is bound to the provider before configuration, so the configuration and the
        // provider deal with a widget the home screen knows, and getViewFor can later return its
        // views.
        homeScreen.bindAppWidgetId(widgetId, new ComponentName(app, SingleWidgetProvider.class));
        // This is the configure intent as a launcher sends it. Without the widget id extra, the
        // activity cancels, as configurationWithoutWidgetIdFinishesCancelled shows.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, SingleWidgetConfigurationActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<SingleWidgetConfigurationActivity> controller =
                Robolectric.buildActivity(SingleWidgetConfigurationActivity.class, configure).create();
        // Services are shared after create but before start, so work done from start onward,
        // including the OK click, reaches the same AppWidgetManager and AlarmManager the test
        // inspects.
        AppTestSupport.shareSystemService(controller.get(), Context.APPWIDGET_SERVICE);
        AppTestSupport.shareSystemService(controller.get(), Context.ALARM_SERVICE);
        SingleWidgetConfigurationActivity activity = controller.start().resume().visible().get();
        // Position 0 is the spinner's first item, which it shows by default, so only other
        // children need selecting. Idling lets the posted selection callback run before the task
        // type is chosen.
        if (childPosition > 0) {
            ((Spinner) activity.findViewById(R.id.singleWidgetChildSelectionSpinner)).setSelection(childPosition);
            ShadowLooper.idleMainLooper();
        }
        Spinner taskTypes = activity.findViewById(R.id.singleWidgetActivitySelectionSpinner);
        // Items are compared by identity with the ETaskType.EAT constant. If no item matches, the
        // spinner keeps its default task type.
        for (int i = 0; i < taskTypes.getCount(); i++) {
            if (taskTypes.getItemAtPosition(i) == ETaskType.EAT) {
                taskTypes.setSelection(i);
            }
        }
        // Idling after the click runs work posted by the activity, such as the widget update,
        // before the test reads the widget.
        activity.findViewById(R.id.singleWidgetActivitySelectionButtonOk).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private View widget(int id) {
        return widget(WIDGET_ID, id);
    }

    private View widget(int widgetId, int id) {
        // The view is inflated from the RemoteViews last applied to that id. An unbound id makes
        // this fail with a NullPointerException.
        return homeScreen.getViewFor(widgetId).findViewById(id);
    }

    private String widgetText(int id) {
        return ((TextView) widget(id)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
        // Gives the earliest alarm still scheduled on the application's AlarmManager, or null when
        // none is left. Tests use it both to fire the widget's refresh and to check that it was
        // cancelled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void configuredWidgetShowsTheChildsRunningActivity() {
        Child child = childWithRunningMeal();

        SingleWidgetConfigurationActivity configuration = addEatWidget();

        // A configure activity reports success by finishing with RESULT_OK and returning the
        // widget id in its result intent.
        assertTrue(configuration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The widget-to-child binding is kept in preferences, and it is this binding that removal
        // later clears.
        assertEquals(child.getId(), PreferenceUtils.getChildAndTaskForWidgetId(WIDGET_ID, app).getChildId());
        assertEquals("Anna", widgetText(R.id.singleWidgetChildName));
        assertEquals(app.getString(R.string.text_task_eat), widgetText(R.id.singleWidgetTaskChoiceText));
        assertEquals(View.VISIBLE, widget(R.id.singleWidgetTaskChoiceLastOverlay).getVisibility());
        // Only the suffix is checked, since the elapsed-time part depends on the clock.
        assertTrue(widgetText(R.id.singleWidgetTaskChoiceLastOverlayTime).endsWith(app.getString(R.string.text_time_pending)));
        // The finish layout is visible only while an activity runs; later tests check that it
        // becomes GONE after stopping.
        assertEquals(View.VISIBLE, widget(R.id.singleWidgetActivityFinishLayout).getVisibility());
        // a girl without a photo gets the girls' default picture (pink), not the boys' (blue)
        Bitmap picture = ((BitmapDrawable) ((ImageView) widget(R.id.singleWidgetChildProfileImage)).getDrawable()).getBitmap();
        // The centre pixel is read from real bitmap data, which needs the NATIVE graphics mode set
        // on the class. Red above blue tells the pink default picture from the blue one.
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.red(pixel) > Color.blue(pixel));
    }

    @Test
    public void configurationWithoutWidgetIdFinishesCancelled() {
        AppTestSupport.storeChild("Anna", 4, false);

        // No EXTRA_APPWIDGET_ID is given, and setup() runs create, start and resume in one go,
        // with no shared services.
        SingleWidgetConfigurationActivity activity = Robolectric.buildActivity(SingleWidgetConfigurationActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void tapOpensTheTaskScreenOfTheShownActivity() {
        Child child = childWithRunningMeal();
        addEatWidget();

        // The overlay's click fires the pending intent set by the provider. Robolectric records
        // the activity it starts on the application.
        widget(R.id.singleWidgetTaskChoiceLastOverlay).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(child.getId(), started.getIntExtra("de.quamerix.bcare.activities.constants.child_id", 0));
        assertEquals(ETaskType.EAT.getId(), started.getIntExtra("de.quamerix.bcare.activities.constants.task_type", 0));
        // Only a positive id is required, since the stored task's id is not known to the test.
        assertTrue(started.getIntExtra("de.quamerix.bcare.activities.constants.task_id", 0) > 0);
        // Building TaskMainActivity from the recorded intent checks that these extras are enough
        // for it to stay open.
        assertFalse(Robolectric.buildActivity(TaskMainActivity.class, started).setup().get().isFinishing());
    }

    @Test
    public void finishButtonStopsTheRunningActivity() {
        Child child = childWithRunningMeal();
        addEatWidget();

        widget(R.id.singleWidgetActivityFinishButton).performClick();
        // Robolectric only records started services, so the test builds the intent service and
        // handles the recorded intent itself.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(RunningActivityStopService.class.getName(), stop.getComponent().getClassName());
        Robolectric.buildIntentService(RunningActivityStopService.class, stop).create().handleIntent();
        // Idling lets the redraw that follows the stop reach the widget before its views are read.
        ShadowLooper.idleMainLooper();

        assertTrue(new ServiceTask(app).getCurrentRunningTasks(child.getId()).isEmpty());
        assertEquals(View.GONE, widget(R.id.singleWidgetActivityFinishLayout).getVisibility());
        // The finish path also opens the task screen, recorded after the service start.
        assertEquals(TaskMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetIsRedrawnByItsAlarmAndByTheAppStart() throws Exception {
        Child child = childWithRunningMeal();
        addEatWidget();

        // the activity is stopped elsewhere; the refresh alarm the widget set redraws it
        ServiceTask serviceTask = new ServiceTask(app);
        // There is one running task here, so get(0) is the meal created by childWithRunningMeal.
        serviceTask.stopRunningTaskActivity(serviceTask.getCurrentRunningTasks(child.getId()).get(0).getLastTaskActivity().getId());
        // Sending the alarm's PendingIntent does what the alarm going off would do.
        refreshAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, widget(R.id.singleWidgetActivityFinishLayout).getVisibility());
        assertFalse(widgetText(R.id.singleWidgetTaskChoiceLastOverlayTime).endsWith(app.getString(R.string.text_time_pending)));

        // the app's start redraws it: a new running activity shows the finish button again
        Task<EatTaskActivity> task = serviceTask.createTask(new Task<EatTaskActivity>(child.getId(), ETaskType.EAT));
        // A new bottle activity starting now makes the child's task running again.
        new ServiceEatTaskActivity(app).createTaskActivity(new EatTaskActivity(task.getId(), EEatType.BOTTLE, Calendar.getInstance()));
        // MainActivity gets the same service sharing as the configuration screen, so its widget
        // redraw lands in homeScreen.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
        AppTestSupport.shareSystemService(launcher.get(), Context.APPWIDGET_SERVICE);
        AppTestSupport.shareSystemService(launcher.get(), Context.ALARM_SERVICE);
        launcher.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, widget(R.id.singleWidgetActivityFinishLayout).getVisibility());
    }

    @Test
    public void removingTheLastWidgetClearsItsBindingAndAlarm() {
        childWithRunningMeal();
        addEatWidget();
        assertNotNull(refreshAlarm());

        // the home screen drops the widget (the shadow has no delete) and tells the provider
        ReflectionHelpers.<Map<Integer, ?>>getField(homeScreen, "widgetInfos").remove(WIDGET_ID);
        new SingleWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));

        // Both the preference binding and the refresh alarm must be gone once the last widget is
        // removed.
        assertNull(PreferenceUtils.getChildAndTaskForWidgetId(WIDGET_ID, app));
        assertNull(refreshAlarm());
    }

    @Test
    public void eachChildsWidgetOpensAndFinishesItsOwnActivity() {
        // Anna's task and activity get id 1, Ben's id 2: widget 2 plus 1 equals widget 1 plus 2
        Child anna = childWithRunningMeal();
        // Ben is stored after Anna, so his task and activity come second.
        Child ben = childWithRunningMeal(AppTestSupport.storeChild("Ben", 6, true));
        // Widget ids run against the child order: widget 2 shows Anna (position 0) and widget 1
        // shows Ben (position 1). A widget id mistaken for a child or task id would therefore pick
        // the wrong child.
        addEatWidget(2, 0);
        addEatWidget(1, 1);

        widget(2, R.id.singleWidgetTaskChoiceLastOverlay).performClick();
        assertEquals(anna.getId(), shadowOf(app).getNextStartedActivity().getIntExtra("de.quamerix.bcare.activities.constants.child_id", 0));
        widget(2, R.id.singleWidgetActivityFinishButton).performClick();
        // The service is handled without idling, since only storage is checked afterwards.
        Robolectric.buildIntentService(RunningActivityStopService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        assertTrue(new ServiceTask(app).getCurrentRunningTasks(anna.getId()).isEmpty());
        // Ben's meal must survive Anna's widget being finished.
        assertEquals(1, new ServiceTask(app).getCurrentRunningTasks(ben.getId()).size());
    }

    @Test
    public void aWidgetWithoutActivityLeavesTheOthersRefreshAlarm() throws Exception {
        childWithRunningMeal();
        // Ben gets no running activity, so the widget configured second, widget 2, has nothing to
        // refresh.
        AppTestSupport.storeChild("Ben", 6, true);
        addEatWidget(1, 0);
        addEatWidget(2, 1);

        // Firing the refresh redraws both widgets. Ben's idle widget must not cancel the alarm
        // Anna's running meal still needs.
        refreshAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        assertNotNull(refreshAlarm());
    }

    @Test
    public void widgetsUnderNewIdsKeepOneChildEach() {
        childWithRunningMeal();
        AppTestSupport.storeChild("Ben", 6, true);
        addEatWidget(1, 0);
        addEatWidget(2, 1);

        // the home screen restores both widgets under new ids and asks for an update
        ReflectionHelpers.<Map<Integer, ?>>getField(homeScreen, "widgetInfos").clear();
        homeScreen.bindAppWidgetId(3, new ComponentName(app, SingleWidgetProvider.class));
        homeScreen.bindAppWidgetId(4, new ComponentName(app, SingleWidgetProvider.class));
        new SingleWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        // The stored children must be spread over the new ids, one each, in this order.
        assertEquals("Anna", ((TextView) widget(3, R.id.singleWidgetChildName)).getText().toString());
        assertEquals("Ben", ((TextView) widget(4, R.id.singleWidgetChildName)).getText().toString());
    }
}

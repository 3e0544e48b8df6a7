/*
 * Renders home screen widgets, each showing one child and one task type with that type's last
 * task, the elapsed time and, while the activity runs, a finish button. Update requests from the
 * host, from the one-shot refresh alarm and from other components all reach updateAppWidgets. It
 * reads the widget-to-child-and-task bindings stored through PreferenceUtils, draws each bound
 * widget with updateWidgetViews, and moves or drops bindings whose widget ids are gone. All
 * widgets share one refresh alarm: each pass cancels it first, and updateWidgetViews re-arms it
 * whenever a widget shows a last task. Clicks open TaskMainActivity or start
 * RunningActivityStopService through PendingIntents keyed by widget id.
 */
package de.quamerix.bcare.payed.widget.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import de.quamerix.bcare.R;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.MainSelectionFragment;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.Image;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.payed.activities.fragments.SingleWidgetConfigurationFragment;
import de.quamerix.bcare.payed.activities.fragments.SingleWidgetConfigurationFragment.WidgetTypeData;
import de.quamerix.bcare.payed.intentservices.RunningActivityStopService;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.LanguageHelper;
import de.quamerix.bcare.utils.PreferenceUtils;
import de.quamerix.bcare.utils.PreferenceUtils.WidgetPreferenceData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SingleWidgetProvider extends AppWidgetProvider
{
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
    {
        SingleWidgetProvider.updateAppWidgets(context, appWidgetManager, appWidgetIds);
    }
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Update broadcasts are handled here instead of by the base class, which relies on widget
        // ids in the extras. The alarm and RunningActivityStopService send this action without
        // ids, so every id of this provider is looked up instead.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
        {
            this.onUpdate(context);
        }
        else
        {
            super.onReceive(context, intent);
        }
    }
    
    /**
     * @param context
     */
    private void onUpdate(final Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisSingleWidget = new ComponentName(context, SingleWidgetProvider.class);
        // The ids are taken from the host, not from the intent, so this path redraws every placed
        // widget of this provider.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisSingleWidget);
        SingleWidgetProvider.updateAppWidgets(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds
     */
    static void updateAppWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
    {
        // The map of bindings is keyed by widget id and is worked in two passes. For example, take
        // requested ids 7 and 9 and bindings for 7 and 4. Id 7 is drawn and removed from the map,
        // and id 9 has no binding, so it becomes obsolete. The host ids 7 and 9 are then removed,
        // which leaves binding 4 orphaned, so it is moved to id 9 and drawn there.
        int arraySize = appWidgetIds.length;
        ServiceChild serviceChild = new ServiceChild(context);
        // Both passes share this cache, so a child that is found is loaded from ServiceChild at
        // most once per call.
        Map<Integer, Child> childCache = new HashMap<Integer, Child>();
        Map<Integer, WidgetPreferenceData> childrenTasks = PreferenceUtils.getAllChildrenTasks(context);
        List<Integer> obsoleteWidgetIds = new ArrayList<Integer>();
        // disable the refresh alarm all widgets share (activated again by each widget that needs it)
        SingleWidgetProvider.deactivateAlarmManager(context);
        
        for (int i = 0; i < arraySize; i++)
        {
            // 1) get appWidgetId for this child (call current content = update/refresh)
            WidgetPreferenceData taskPreferences = childrenTasks.get(appWidgetIds[i]);
            
            if (taskPreferences != null)
            {
                Child child = SingleWidgetProvider.loadChild(taskPreferences.getChildId(), childCache, serviceChild);
                WidgetTypeData widgetData = SingleWidgetConfigurationFragment.getWidgetTypeDataForTask(taskPreferences.getTaskType());
                
                // If the child or the task type can't be resolved, the widget keeps its old views.
                // Its binding is still removed from the map below, so the second pass does not
                // treat it as orphaned.
                if ((widgetData != null) && (child != null))
                {
                    RemoteViews updateViews = new RemoteViews(context.getPackageName(), widgetData.getLayoutId());
                    SingleWidgetProvider.updateWidgetViews(updateViews, child, taskPreferences.getTaskType(), widgetData,
                            appWidgetIds[i], context);
                    appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
                }
                
                // After the loop, the map holds only bindings that matched no requested id.
                childrenTasks.remove(appWidgetIds[i]);
            }
            else
            {
                // id is also not inside childTasks, such a widget never existed before
                obsoleteWidgetIds.add(appWidgetIds[i]);
            }
        }
        
        if (!childrenTasks.isEmpty())
        {
            // Ids that are still placed on the host but were not part of this request are removed
            // too. What remains are bindings whose widget no longer exists.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SingleWidgetProvider.class));

            if (allWidgetIds != null)
            {
                arraySize = allWidgetIds.length;

                for (int i = 0; i < arraySize; i++)
                {
                    childrenTasks.remove(allWidgetIds[i]);
                }
            }
        }
        
        // 2) are some childTasks are left, update their widget too
        if (!childrenTasks.isEmpty())
        {
            // Orphaned bindings take obsolete ids in list order, one id each.
            for (WidgetPreferenceData taskPreferences : childrenTasks.values())
            {
                WidgetTypeData widgetData = SingleWidgetConfigurationFragment.getWidgetTypeDataForTask(taskPreferences.getTaskType());
                
                // A binding whose task type or child can't be resolved is skipped here and stays
                // stored unchanged.
                if (widgetData != null)
                {
                    Child child = SingleWidgetProvider.loadChild(taskPreferences.getChildId(), childCache, serviceChild);
                    
                    if (child != null)
                    {
                        if (!obsoleteWidgetIds.isEmpty())
                        {
                            // take old widget id
                            int oldId = obsoleteWidgetIds.remove(0);
                            
                            // update existing widget
                            RemoteViews updateViews = new RemoteViews(context.getPackageName(), widgetData.getLayoutId());
                            SingleWidgetProvider.updateWidgetViews(updateViews, child, taskPreferences.getTaskType(), widgetData, oldId,
                                    context);
                            // The stored binding moves from its vanished widget id to the reused
                            // one, so later passes find it under oldId.
                            PreferenceUtils.updateAppWidgetIdForChildAndTask(taskPreferences.getAppWidgetId(), oldId, child, context);
                            appWidgetManager.updateAppWidget(oldId, updateViews);
                        }
                        else
                        {
                            // delete child task binding, because oldWidgets list is empty
                            PreferenceUtils.removeAppWidgetIdForChild(taskPreferences.getAppWidgetId(), child.getId(), context);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Update all widget views (including last task info)
     * 
     * @param views
     * @param child
     * @param taskType
     * @param widgetData
     * @param clickId
     * @param context
     */
    public static void updateWidgetViews(final RemoteViews views, final Child child, final ETaskType taskType, final WidgetTypeData widgetData,
            final int clickId, final Context context)
    {
        // 1) Update language if possible on current thread
        String currentLanguage = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "CURRENT_LANGUAGE", "");
        // Strings come from this context. When CURRENT_LANGUAGE holds a value, it is the context
        // LanguageHelper returns for that value; when the value is empty or absent, it is the
        // given context.
        Context currentContext;
        
        if (StringUtils.isNotEmpty(currentLanguage) == true)
        {
            currentContext = LanguageHelper.updateLanguage(currentLanguage, context);
        }
        else
        {
            currentContext = context;
        }
        
        // 2) Update task (type)
        views.setTextViewText(R.id.singleWidgetTaskChoiceText, currentContext.getString(taskType.getResourceId()));
        views.setImageViewResource(R.id.singleWidgetTaskChoiceImage, widgetData.getTaskIcon());
        views.setImageViewResource(R.id.singleWidgetTaskChoiceImageSmall, widgetData.getTaskIcon());
        
        // 3) Update child
        // 3) 1) Update child image (size derived from the screen width)
        int widthTmp = currentContext.getResources().getDisplayMetrics().widthPixels -
                ((int) currentContext.getResources().getDimension(R.dimen.horizontal_margin)*2);
        // The image is half as high as it is wide, and the width is the screen width minus the
        // horizontal margin on both sides. For example, a 1080 px screen with a 48 px margin gives
        // 984 by 492.
        int heightTmp = widthTmp / 2;
        
        Image data = new ProfileImageFileData(child.getProfilImageName(), widthTmp, heightTmp);
        data.setWidth(widthTmp);
        data.setHeight(heightTmp);
        views.setImageViewBitmap(R.id.singleWidgetChildProfileImage, ((new ServiceImages(currentContext)).getProfileBitmap(data, !child.isMale())));
        // 3) 2) Update child name
        views.setTextViewText(R.id.singleWidgetChildName, child.getFirstname());
        
        // 4) Update last task information and/or set OnClickPendingIntent
        // 4) 1) reset (clear) view
        SingleWidgetProvider.resetWidgetView(views);
        
        // 4) 3) get last task of this type
        List<Task<BaseTaskActivity>> lastTasks = (new ServiceTask(currentContext)).getLastTasks(child, false);
        // This stays null when no task of this type exists, which selects the plain task-creation
        // intent below.
        PendingIntent lastTaskPendingIntent = null;
        boolean isActiveTask = false;
        
        for (Task<BaseTaskActivity> task : lastTasks)
        {
            if (task.getTaskType() == taskType)
            {
                lastTaskPendingIntent = SingleWidgetProvider.getTaskTypePendingIntent(taskType, child.getId(), task.getId(),
                        clickId, currentContext);
                BaseTaskActivity lastTaskActivity = task.getLastTaskActivity();
                views.setViewVisibility(R.id.singleWidgetTaskChoiceLastOverlay, View.VISIBLE);
                views.setViewVisibility(R.id.singleWidgetTaskChoiceLastOverlayColor, View.VISIBLE);
                // The overlay replaces the large task icon, which resetWidgetView had made
                // visible.
                views.setViewVisibility(R.id.singleWidgetTaskChoiceImage, View.GONE);
                views.setTextViewText(R.id.singleWidgetTaskChoiceLastOverlayType,
                        MainSelectionFragment.getLastTaskActivityName(task, currentContext));
                views.setOnClickPendingIntent(R.id.singleWidgetTaskChoiceLastOverlay, lastTaskPendingIntent);
                
                String date = GuiViewUtils.getDateRangeCalendar(lastTaskActivity.getStartTime(), lastTaskActivity.getEndTime(), currentContext);
                String timeStart = DateTimeUtils.getShortTime(lastTaskActivity.getStartTime());
                String timeEnd;
                String timePassed;
                
                // An end time that is null or not after the epoch counts as still running.
                if ((lastTaskActivity.getEndTime() != null) && (lastTaskActivity.getEndTime().getTimeInMillis() > 0))
                {
                    // this task activity was already stopped
                    timeEnd = timeStart + " - " + DateTimeUtils.getShortTime(lastTaskActivity.getEndTime());
                    // For a stopped activity, the elapsed time runs from its end, not from its
                    // start.
                    timePassed = DateTimeUtils.getTimeTextWithoutSeconds(currentContext,
                            Calendar.getInstance().getTimeInMillis() - lastTaskActivity.getEndTime().getTimeInMillis());
                }
                else
                {
                    // this task activity is still running
                    timeEnd = timeStart + " - " + currentContext.getString(R.string.text_time_pending);
                    // The elapsed time runs from the start. For example, an activity started at
                    // 10:00 and shown at 10:45 passes 2,700,000 ms.
                    timePassed = DateTimeUtils.getStatisticTimeText(currentContext,
                            Calendar.getInstance().getTimeInMillis() - lastTaskActivity.getStartTime().getTimeInMillis());
                    // Only a running activity gets the finish button, whose intent starts
                    // RunningActivityStopService with that task's ids.
                    views.setViewVisibility(R.id.singleWidgetActivityFinishLayout, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.singleWidgetActivityFinishButton,
                            SingleWidgetProvider.getTaskActivityFinishPendingIntent(task, clickId, currentContext));
                }
                
                views.setTextViewText(R.id.singleWidgetTaskChoiceLastOverlayTime, date + " - " + timeEnd);
                views.setTextViewText(R.id.singleWidgetTaskChoiceLastOverlayPassedTime, timePassed);
                // the shown times change, so the widget needs periodic refresh
                isActiveTask = true;
            }
        }
        
        if (lastTaskPendingIntent == null)
        {
            // A taskId of -1 is left out of the extras, so the activity receives only the child id
            // and the task type.
            lastTaskPendingIntent = SingleWidgetProvider.getTaskTypePendingIntent(taskType, child.getId(), -1, clickId, currentContext);
        }
        
        // Any matched task arms the shared alarm, whether its last activity is running or stopped.
        if (isActiveTask == true)
        {
            SingleWidgetProvider.activateAlarmManager(currentContext);
        }
        
        // The content area and the icon share one click intent: the last task when one was found,
        // otherwise task creation.
        views.setOnClickPendingIntent(R.id.singleWidgetTaskChoiceContentLayout, lastTaskPendingIntent);
        views.setOnClickPendingIntent(R.id.singleWidgetTaskChoiceImage, lastTaskPendingIntent);
    }
    
    /**
     * @param childId
     * @param cache
     * @param service
     */
    private static Child loadChild(final int childId, final Map<Integer, Child> cache, final ServiceChild service)
    {
        // A found child is cached under its own id. A missing child is not cached, so each lookup
        // for it within the call queries the service again.
        Child result = cache.get(childId);
        
        if (result == null)
        {
            result = service.getChild(childId);
            
            if (result != null)
            {
                cache.put(result.getId(), result);
            }
        }
        
        return result;
    }
    
    /**
     * Delete all dynamic or variable information from the GUI.
     * 
     * @param remoteViews
     */
    private static void resetWidgetView(final RemoteViews remoteViews)
    {
        // Puts the views into the state for a type with no last task: overlay and finish button
        // hidden, large icon shown. The last-task loop then changes only what it needs.
        remoteViews.setViewVisibility(R.id.singleWidgetTaskChoiceLastOverlay, View.GONE);
        remoteViews.setViewVisibility(R.id.singleWidgetTaskChoiceLastOverlayColor, View.GONE);
        remoteViews.setViewVisibility(R.id.singleWidgetTaskChoiceImage, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.singleWidgetActivityFinishLayout, View.GONE);
    }
    
    /**
     * Create and return a PendingIntent for task creation.
     * 
     * @param taskType
     * @param childId
     * @param taskId
     * @param appWidgetId
     * @param context
     * @return
     */
    private static PendingIntent getTaskTypePendingIntent(final ETaskType taskType, final int childId, final int taskId, final int appWidgetId,
            final Context context)
    {
        Intent startActivityIntent = new Intent(context, TaskMainActivity.class);
        
        Bundle extras = new Bundle(3);
        extras.putInt("de.quamerix.bcare.activities.constants.child_id", childId);
        
        // A task id of zero or below, such as the -1 used when no task exists, is not sent.
        if (taskId > 0)
        {
            extras.putInt("de.quamerix.bcare.activities.constants.task_id", taskId);
        }
        
        extras.putInt("de.quamerix.bcare.activities.constants.task_type", taskType.getId());
        startActivityIntent.putExtras(extras);
        
        // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT would overwrite intents
        // that share a request code. The widget id keeps each widget's intent apart.
        return PendingIntent.getActivity(context, appWidgetId, startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Create a pending intent to finish a running task.
     * 
     * @param task
     * @param appWidgetId
     * @param context
     * @return
     */
    private static PendingIntent getTaskActivityFinishPendingIntent(final Task task, final int appWidgetId, final Context context)
    {
        // The intent carries the child, task, last activity and task type ids, so the service can
        // tell which activity to act on.
        Intent finishIntent = new Intent(context, RunningActivityStopService.class);
        finishIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        Bundle extras = new Bundle(3);
        extras.putInt("de.quamerix.bcare.activities.constants.child_id", task.getChildId());
        extras.putInt("de.quamerix.bcare.activities.constants.task_id", task.getId());
        extras.putInt("de.quamerix.bcare.activities.constants.task_activity_id", task.getLastTaskActivity().getId());
        extras.putInt("de.quamerix.bcare.activities.constants.task_type", task.getTaskType().getId());
        finishIntent.putExtras(extras);
        
        // The widget id keeps each widget's finish intent apart.
        return PendingIntent.getService(context, appWidgetId, finishIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
        
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            // Each deleted widget's binding is removed by widget id, with -1 passed as the child
            // id, whereas the rebinding path in updateAppWidgets passes the real child id.
            PreferenceUtils.removeAppWidgetIdForChild(appWidgetIds[i], -1, context);
        }
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisSingleWidget = new ComponentName(context, SingleWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisSingleWidget);
        
        // no single widget left --> deactivate alarmManager
        if (allWidgetIds.length == 0)
        {
            SingleWidgetProvider.deactivateAlarmManager(context);
        }
    }
    
    /**
     * Activate the alarmManager intent for GUI update.
     * 
     * @param context
     */
    public static void updateAlarmManager(final Context context)
    {
        // The settings screen calls this on pause. It arms the alarm with the current interval
        // even when no widget shows a task, and the next refresh pass cancels the alarm again
        // unless some widget matches a task.
        SingleWidgetProvider.activateAlarmManager(context);
    }
    
    /**
     * Activate the alarm manager, to refresh the running task.
     * 
     * @param context
     */
    private static void activateAlarmManager(final Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // schedule ui refresh alarm
        int updateTimeMinutes = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "USER_SETTING_WIDGET_UPDATE_TIME", 15);
        // The interval is in minutes: 15 gives 900,000 ms, and the settings maximum of 1440 gives
        // 86,400,000 ms, which stays within int range. RTC does not wake the device. The alarm
        // fires once, and because getAlarmIntent returns an equal PendingIntent each time, a new
        // set replaces any pending alarm instead of adding a second one.
        alarmMgr.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + (updateTimeMinutes * 60000), getAlarmIntent(context));
    }
    
    /**
     * Deactivate the alarm manager, because the running task was finished.
     * 
     * @param context
     */
    private static void deactivateAlarmManager(final Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // delete ui refresh alarm
        final PendingIntent alarmIntent = SingleWidgetProvider.getAlarmIntent(context);
        alarmMgr.cancel(alarmIntent);
        // The PendingIntent itself is cancelled as well as the alarm, so the next getAlarmIntent
        // call builds a new one.
        alarmIntent.cancel();
    }
    
    /**
     * Create the intent for alarm manager
     * 
     * @param context
     * @return
     */
    private static PendingIntent getAlarmIntent(final Context context)
    {
        // Request code 0, this class and the update action make the intent equal on every call,
        // which lets set and cancel address the same alarm. When it fires, the broadcast reaches
        // onReceive, which redraws all widgets.
        Intent intent = new Intent(context, SingleWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Use an existing PendingIntent if one matches the new intent. If not, a new PendingIntent will be created.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

/*
 * Ends a running task activity using the task, activity and child ids in the intent's extras. It
 * stops the activity, removes the child's running-task notification, broadcasts a task reload
 * inside the app and runs a subclass hook. It may then open TaskMainActivity, depending on whether
 * a notification started the call and on the matching user setting. Nothing happens without
 * extras, a known child or a positive activity id.
 */
package de.quamerix.bcare.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.tasks.ServiceTask;
import de.quamerix.bcare.utils.NotificationUtils;

/**
 * Stops a running task activity and, depending on the user settings, opens
 * the task screen afterwards.
 */
public class RunningActivityStopService extends IntentService {

    /**
     * Service constructor.
     */
    public RunningActivityStopService() {
        super("BCARE");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Bundle extras;
        Child child;
        NotificationUtils notificationUtils;
        ServiceChild serviceChild;

        extras = intent.getExtras();

        if (extras != null) {

            int taskId;
            int taskActivityId;
            int childId;

            taskId = extras.getInt("de.quamerix.bcare.activities.constants.task_id");
            taskActivityId = extras.getInt("de.quamerix.bcare.activities.constants.task_activity_id");
            // Bundle.getInt returns 0 for a missing key, so a missing activity id fails the check
            // below.
            childId = extras.getInt("de.quamerix.bcare.activities.constants.child_id");

            serviceChild = new ServiceChild(this);

            child = serviceChild.getChild(childId);
            if (child != null) {

                if (taskActivityId > 0) {
                    notificationUtils = new NotificationUtils(this);

                    final ServiceTask serviceTask = new ServiceTask(this);
                    serviceTask.stopRunningTaskActivity(taskActivityId);

                    notificationUtils.removeRunningTaskNotification(child);

                    final Intent intentReloadTasks = new Intent("de.quamerix.bcare.intent_action_reload_tasks");
                    intentReloadTasks.putExtra("de.quamerix.bcare.activities.constants.task_id", taskId);
                    intentReloadTasks.putExtra("de.quamerix.bcare.activities.constants.task_activity_id", taskActivityId);

                    // LocalBroadcastManager delivers only to receivers registered in this process.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentReloadTasks);

                    // Runs after the reload broadcast and before any navigation; subclasses
                    // override it, and the base does nothing.
                    customOnHandleIntent();
                    
                    final SharedPreferences preferences;
                    final Intent activityIntent;

                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    activityIntent = getIntent(extras);
                    // This is added after getIntent set FLAG_ACTIVITY_NEW_TASK with setFlags, so
                    // both flags stay set; reversing the order would drop CLEAR_TOP.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A missing notification_call flag reads as false, so such calls follow the
                    // widget setting. Both settings default to true, so navigation happens unless
                    // the user turned it off.
                    if (extras.getBoolean("de.quamerix.bcare.activities.constants.notification_call") == true) {
                        if (preferences.getBoolean("USER_SETTING_NAVIGATE_ON_NOTIFICATION_FINISHED", true)) {
                            startActivity(activityIntent);
                        }
                    }
                    else {
                        if (preferences.getBoolean("USER_SETTING_NAVIGATE_ON_WIDGET_FINISHED", true)) {
                            startActivity(activityIntent);
                        }
                    }
                }
            }
        }
    }

    private Intent getIntent(final Bundle extras) {

        final Intent taskIntent;

        taskIntent = new Intent(this, TaskMainActivity.class);
        taskIntent.putExtras(extras);
        // A service is not an activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK. All incoming extras are copied, so TaskMainActivity receives the
        // same ids.
        taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return taskIntent;
    }

    protected void customOnHandleIntent() {
        // empty by default
    }
}

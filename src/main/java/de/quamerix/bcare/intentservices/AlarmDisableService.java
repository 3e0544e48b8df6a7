/*
 * Clears every scheduled reminder alarm of every stored child. For each child it loads the checkup
 * reminders and the task reminders and hands both lists to the matching service for removal from
 * AlarmManager. The content of the intent is ignored, so any start request does the same work.
 */
package de.quamerix.bcare.intentservices;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;

/**
 * Runs as IntentService to remove all alarms from AlarmManager.
 */
public class AlarmDisableService extends IntentService {

    private static final String TAG = "BCareAlarmDisableService";

    /**
     * Service constructor.
     */
    public AlarmDisableService() {
        // IntentService uses this name for its worker thread; onHandleIntent runs there, off the
        // main thread, one intent at a time.
        super(TAG);
    }

    /**
     * Removes all alarms of all children from AlarmManager.
     * 
     * @param intent
     *            intent which started the service
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        List<Child> children;
        ServiceCheckupReminder checkupReminderService;
        ServiceTaskReminder taskReminderService;
        ServiceChild serviceChild;

        serviceChild = new ServiceChild(this);
        checkupReminderService = new ServiceCheckupReminder(this);
        taskReminderService = new ServiceTaskReminder(this);
        // An empty child list skips the loop, and the service then has no effect.
        children = serviceChild.getChildren();
        for (Child child : children) {
            checkupReminderService.removeAlarmsFromAlarmManager(checkupReminderService.getCheckupReminders(child.getId()));
            taskReminderService.removeAlarmsFromAlarmManager(taskReminderService.getAllTaskReminders(child.getId(), null));
        }
            
    }
}

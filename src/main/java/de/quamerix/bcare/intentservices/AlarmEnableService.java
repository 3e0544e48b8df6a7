/*
 * Registers the reminder alarms of every stored child again, as the counterpart of
 * AlarmDisableService. Each child's checkup alarms are updated by passing only the child, while
 * the task reminders are first loaded and then passed together with the child. Like its
 * counterpart, it ignores the content of the intent.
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
 * Runs as IntentService to update all alarms to AlarmManager.
 */
public class AlarmEnableService extends IntentService {

    private static final String TAG = "BCareAlarmEnableService";

    /**
     * Service constructor.
     */
    public AlarmEnableService() {
        // Names the IntentService worker thread, which runs onHandleIntent for one intent at a
        // time.
        super(TAG);
    }

    /**
     * Updates all alarms of all children to AlarmManager.
     * 
     * @param intent
     *            intent which started the service
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        List<Child> children;
        ServiceChild serviceChild;
        ServiceCheckupReminder checkupReminderService;
        ServiceTaskReminder taskReminderService;

        serviceChild = new ServiceChild(this);
        checkupReminderService = new ServiceCheckupReminder(this);
        taskReminderService = new ServiceTaskReminder(this);
        // With no children, no alarm is touched.
        children = serviceChild.getChildren();
        for (Child child : children) {
            checkupReminderService.updateAlarmManager(child);
            taskReminderService.updateAlarmManager(taskReminderService.getAllTaskReminders(child.getId(), null), child);
        }
    }
}

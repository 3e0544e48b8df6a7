/*
 * After a boot, sets the task and checkup reminder alarms again for every stored child, but only
 * when the accessibility manager reports full access. It then asks app widgets to update
 * themselves. Each child's reminders are handled in turn, task reminders first.
 */
package de.quamerix.bcare.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;
import de.quamerix.bcare.utils.AccessibilityManager;

import java.util.List;

/**
 * Receiver for 'device has booted' intent to schedule notifications.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    	ServiceTaskReminder taskService = new ServiceTaskReminder(context);
        ServiceCheckupReminder checkupService = new ServiceCheckupReminder(context);
        ServiceChild serviceChild = new ServiceChild(context);
        AccessibilityManager manager = new AccessibilityManager(context);

        // Without full access no alarms are set again, but the widget update below is still sent.
        if (manager.isFullAccessible()) {
            List<Child> children;

            children = serviceChild.getChildren();
            for (Child child : children) {
                taskService.updateAlarmManager(taskService.getAllTaskReminders(child.getId(), null), child);
                checkupService.updateAlarmManager(child);
            }
        }

        // Sent in every case, so widgets refresh after a boot even when no alarms are restored.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }  
}

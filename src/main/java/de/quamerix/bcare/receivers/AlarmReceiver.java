/*
 * Turns each alarm broadcast into a launch of the wake-up activity and copies every extra of the
 * broadcast onto the activity intent.
 */
package de.quamerix.bcare.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.quamerix.bcare.activities.AlarmWakeUpActivity;

/**
 * This {@link BroadcastReceiver} receives broadcasts for alarm events (WakeUp) for tasks.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intent2 = new Intent(context, AlarmWakeUpActivity.class);
        // A receiver's context is not an activity, so starting one from it needs the new-task
        // flag.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtras(intent);
        context.startActivity(intent2);
    }
}

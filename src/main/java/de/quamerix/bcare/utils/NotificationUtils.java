/*
 * Shows and removes a per-child status notification for a task that is currently running.
 * showRunningTaskNotification builds a custom layout with the child's name, the start time and a
 * live chronometer. It attaches a tap action that opens TaskMainActivity and a finish button that
 * sends the same extras to a stop service, then posts the notification under tag "BCARE" with an
 * id derived from the child id. removeRunningTaskNotification cancels by the same tag and id, so
 * both methods must compute it the same way.
 */
package de.quamerix.bcare.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.constants.IntentConstants;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;

import java.util.Calendar;

public class NotificationUtils
{
    public final static String NOTIFICATION_CHANNEL_ID_1 = "BCARE_NOTIFICATION_CHANNEL_1";

    /**
     * Offset added to the child id to form the notification id; a child with id 5 gets 38438248.
     */
    private static final int NOTIFICATION_ID = 38438243;

    private Context context;

    public NotificationUtils(Context context)
    {
        this.context = context;
    }

    /**
     * Does nothing unless the task is running. dateOfInformation prefixes the content text and is
     * also used as the channel name on Android O and later.
     */
    public void showRunningTaskNotification(Task<?> task, Child child, String dateOfInformation)
    {
        if (task.isRunning())
        {
            Calendar startTime = task.getRunningTaskActivity().getStartTime();

            Intent repeatIntent = new Intent(context, TaskMainActivity.class);
            repeatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // One bundle feeds both the tap intent and the finish intent, so the activity and the
            // stop service receive the same child, task, task activity and task type ids.
            Bundle bundle = new Bundle(4);
            bundle.putBoolean("de.quamerix.bcare.activities.constants.notification_call", true);
            bundle.putInt("de.quamerix.bcare.activities.constants.child_id", child.getId());
            bundle.putInt("de.quamerix.bcare.activities.constants.task_id", task.getId());
            bundle.putInt("de.quamerix.bcare.activities.constants.task_activity_id", task.getRunningTaskActivity().getId());
            bundle.putInt("de.quamerix.bcare.activities.constants.task_type", task.getTaskType().getId());
            repeatIntent.putExtras(bundle);


            Intent finishTaskIntent = new Intent("de.quamerix.bcare.intent_action_running_activity_stop_with_notification");
            // Service intents must name their package. The action then finds the app's declared
            // stop service.
            finishTaskIntent.setPackage(context.getPackageName());
            finishTaskIntent.putExtras(bundle);
            // The request code is the last task activity's id plus a value from 0 to 99;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
            // same request code.
            PendingIntent finishTaskPendingIntent = PendingIntent.getService(this.context,task.getLastTaskActivity().getId() + (int)(Math.random() * 100), finishTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            notificationLayout.setTextViewText(R.id.notificationTitle, child.getFirstname());
            notificationLayout.setTextViewText(R.id.notificationContentText, dateOfInformation + ": " + context.getString(R.string.text_start) + " " + DateTimeUtils.getDateAndTime(startTime) + " " + context.getString(R.string.text_time_postfix));
            // Chronometer bases use the elapsedRealtime clock, so the wall-clock start is shifted
            // by elapsedRealtime minus currentTimeMillis. Example: start 600000, now 1000000 and
            // elapsed 50000 give a base of -350000, and the display shows 50000 - (-350000) =
            // 400000 ms.
            notificationLayout.setChronometer(R.id.notificationChronometer, startTime.getTimeInMillis() + (SystemClock.elapsedRealtime() - System.currentTimeMillis()), null, true);
            notificationLayout.setOnClickPendingIntent(R.id.notificationTaskActivityButtonFinish, finishTaskPendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels are required from Android O; registering the same id again does not add a
            // second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_1, dateOfInformation, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_1)
                    .setWhen(startTime.getTimeInMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification).setContent(notificationLayout)
                    .setContentIntent(this.createPendingIntent(repeatIntent))
                    .setAutoCancel(true);
            Notification notification = notificationBuilder.build();

            notificationManager.notify("BCARE", child.getId() + NOTIFICATION_ID, notification);
        }
    }

    public void removeRunningTaskNotification(Child child)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("BCARE", child.getId() + NOTIFICATION_ID);
    }

    private PendingIntent createPendingIntent(Intent intent)
    {
        // The request code is the child id, so with FLAG_UPDATE_CURRENT each child reuses its own
        // PendingIntent and only that child's extras are replaced with the latest ones.
        return PendingIntent.getActivity(context, intent.getIntExtra(IntentConstants.CHILD_ID, 0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

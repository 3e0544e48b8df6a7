/*
 * Wraps the NotificationChannel constructor so callers create channels through one static method;
 * the class cannot be instantiated.
 */
package de.quamerix.bcare.utils;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    private NotificationChannelFactory() {
        super();
    }

    public static NotificationChannel create(String id, CharSequence channelName, int importance){
        return new NotificationChannel(id, channelName, importance);
    }
}

/*
 * Builds a NotificationChannel from an id, a name and an importance; this needs API 26 or later.
 */
package com.customer;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel create(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}

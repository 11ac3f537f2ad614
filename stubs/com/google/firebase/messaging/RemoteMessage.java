// Replacement for a Firebase Cloud Messaging message, read from the MESSAGING_EVENT intent's
// extras: "from", the notification under "gcm.notification.title" and "gcm.notification.body",
// every other extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";
    private final Bundle extras;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
        for (String key : extras.keySet()) {
            // This stub leaves only these three keys out of the data, whereas Firebase also leaves
            // out its other reserved keys, such as those starting with google. or gcm.
            if (!key.equals("from") && !key.equals(TITLE) && !key.equals(BODY)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return extras.containsKey(TITLE) || extras.containsKey(BODY) ? new Notification() : null;
    }

    public class Notification {
        public String getTitle() {
            return extras.getString(TITLE);
        }

        public String getBody() {
            return extras.getString(BODY);
        }
    }
}

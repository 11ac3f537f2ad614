// Stand-in for the Facebook SDK's settings (the sign-in service is not rebuilt): recorded.
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    static boolean autoInit;
    static boolean autoLogAppEvents;
    static boolean advertiserIdCollection;

    public static void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
        Log.d("FacebookSdk", "auto init " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
        Log.d("FacebookSdk", "auto log app events " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollection = enabled;
        Log.d("FacebookSdk", "advertiser id collection " + enabled);
    }
}

// Stand-in for the Facebook SDK's settings (the sign-in service is not rebuilt): logged.
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
        Log.d("FacebookSdk", "auto init " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.d("FacebookSdk", "auto log app events " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.d("FacebookSdk", "advertiser id collection " + enabled);
    }
}

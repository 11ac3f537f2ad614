// Replacement for the AIHelp customer service SDK (its servers can't be had): init succeeds when
// the app key, domain and app id are all given and reports onAIHelpInitialized a second later,
// the user info is kept and the push token logged, show records the entrance shown, and unread-count
// polling reports the count of unread messages kept (none here) every minute. Callbacks are posted
// to the main looper.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OnAIHelpInitializedCallback initializedCallback;
    private static UserConfig userConfig;
    private static int unreadCount;

    public static void enableLogging(boolean enable) {
        Log.d(TAG, "logging " + enable);
    }

    public static void init(Context context, String appKey, String domain, String appId) {
        boolean success = !appKey.isEmpty() && !domain.isEmpty() && !appId.isEmpty();
        handler.postDelayed(() -> {
            if (initializedCallback != null) {
                initializedCallback.onAIHelpInitialized(success, success ? "init ok" : "app key, domain and app id are required");
            }
        }, 1000);
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        Log.i(TAG, "user info " + config);
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        Log.i(TAG, "push token " + token + " on " + platform);
    }

    public static void show(String entranceId) {
        Log.i(TAG, "show entrance " + entranceId + " for " + userConfig);
    }

    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageCountArrived(unreadCount);
                handler.postDelayed(this, 60_000);
            }
        });
    }
}

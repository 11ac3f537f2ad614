// Replacement for the AppsFlyer SDK (its servers can't be had): the dev key and customer user id
// are kept, the AppsFlyer UID is made once per install, start computes the conversion data on the
// device (first launch or not, organic) and the deep link from the launch intent's data URI,
// events are logged, and the uninstall token is logged. Callbacks are posted to the main looper.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private int sessions;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "debug log " + debug);
    }

    /**
     * Only logged here: logSession below counts every call with no minimum gap, unlike the real
     * SDK.
     */
    public void setMinTimeBetweenSessions(int seconds) {
        Log.d(TAG, "min time between sessions " + seconds);
    }

    /**
     * Only logged here: start goes ahead at once even when no customer user id was set, whereas
     * the real SDK holds the launch until one is given.
     */
    public void waitForCustomerUserId(boolean wait) {
        Log.d(TAG, "wait for customer user id " + wait);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        conversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set("AppUserId", id);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey == null || devKey.isEmpty() || !devKey.equals(this.devKey)) {
            handler.post(() -> listener.onError(41, "dev key missing or not the one given to init"));
            return;
        }
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.contains("install_time");
        if (firstLaunch) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", firstLaunch);
        conversionData.put("install_time", format.format(new Date(prefs.getLong("install_time", 0))));
        Uri launchData = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        Log.d(TAG, "start, customer user id " + AppsFlyerProperties.getInstance().getString("AppUserId"));
        handler.post(() -> {
            listener.onSuccess();
            if (conversionListener != null) {
                conversionListener.onConversionDataSuccess(conversionData);
            }
            if (deepLinkListener != null) {
                deepLinkListener.onDeepLinking(new DeepLinkResult(launchData));
            }
        });
    }

    public void logSession(Context context) {
        sessions++;
        Log.d(TAG, "session " + sessions);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            // The listener only ever gets onSuccess here, even though nothing is sent; the real
            // SDK reports failed sends through onError.
            handler.post(listener::onSuccess);
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "uninstall token " + token);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("stub_appsflyer", Context.MODE_PRIVATE);
    }
}

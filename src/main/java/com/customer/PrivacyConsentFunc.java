/*
 * Applies the user's privacy choice, sent from Unity, to the AppLovin, Meta Audience Network,
 * Firebase and Facebook SDKs. It records the choice in isAgreePrivacy, which LogEventCtr checks
 * before forwarding any event. Agreeing grants consent and enables auto-init, analytics and
 * advertiser-ID collection. Any other answer withdraws consent, turns on Limited Data Use, and
 * disables messaging auto-init and Facebook event logging. The class also tells Unity whether
 * notifications are enabled and can open the matching settings screen.
 */
package com.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.customer.firebaseService.NativeFirebase;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.utils.Logger;

public enum PrivacyConsentFunc {
    INSTANCE;
    public static boolean bDebug = true;
    private static String TAG = PrivacyConsentFunc.class.getSimpleName();
    /**
     * Holds the parameters of the most recent _TAG_NotificationGet call; _TAG_PrivacyPolicySet
     * uses its own local variable of the same name instead.
     */
    private static UnityParams unity_params = null;
    /**
     * Consent flag read by LogEventCtr; it starts false, so no events are forwarded until an
     * "agree" result arrives.
     */
    public static boolean isAgreePrivacy = false;
    @UnityCallable
    public static void _TAG_PrivacyPolicySet(String paraString){
        CommonFunc.LogD(TAG,"_TAG_PrivacyPolicySet(" + paraString + ")");
        UnityParams unity_params = UnityParams.parse(paraString);
        Activity activity = PrivacyConsentFunc.getUnityActivity();

        // Only the exact result "agree" takes the consent branch; every other value opts out.
        if(unity_params.getString("result").equals("agree")){
            CommonFunc.LogD(TAG,"setConsent status:agree");
            AppLovinPrivacySettings.setHasUserConsent(true,activity);
            AppLovinPrivacySettings.setDoNotSell(false,activity);
            // An empty option list clears Limited Data Use.
            AdSettings.setDataProcessingOptions(new String[]{});

            //firebase
            try{
                // getInstance throws if the default Firebase app is not initialized. That skips
                // the rest of this block and leaves initBaseSuccess unchanged.
                FirebaseApp.getInstance();
                CommonFunc.LogD(TAG,"FirebaseApp 初始化成功");
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                FirebaseAnalytics.getInstance(getUnityActivity()).setAnalyticsCollectionEnabled(true);
                CommonFunc.LogD(TAG, "FirebaseApp 功能模块隐私设置成功");
                NativeFirebase.initBaseSuccess = true;
            } catch (Exception e) {
                Log.d(TAG, "firebaseApp 初始化失败：：" + e.getMessage());
            }

            //facebook
            try{
                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                Log. d(TAG,"FacebookSdk 初始化成功");
            }catch(Exception ex){
                Log. d(TAG,"FacebookSdk 初始化失败：：" + ex.getMessage());
            }
            isAgreePrivacy = true;
        }else{
            AppLovinPrivacySettings.setHasUserConsent(false,activity);
            AppLovinPrivacySettings.setDoNotSell(true,activity);
            // Enables Limited Data Use with the geolocation arguments as written.
            AdSettings.setDataProcessingOptions(new String[]{"LDU"},1,1000);

            //firebase
            try{
                // Unlike the agree branch, a missing default app here is initialized manually
                // before messaging auto-init is turned off.
                FirebaseApp.getInstance();
                CommonFunc.LogD(TAG,"FirebaseApp 2 初始化成功");
            } catch (Exception e) {
                FirebaseApp.initializeApp(PrivacyConsentFunc.getUnityActivity());
                CommonFunc.LogD(TAG, "FirebaseApp 2 初始化失败" + " 手动初始化");
            }
            try{
                FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                CommonFunc.LogD(TAG, "FirebaseApp 2 功能模块隐私设置成功");
                // On the opt-out path, Firebase is marked as initialized once messaging auto-init
                // has been turned off.
                NativeFirebase.initBaseSuccess = true;
            } catch (Exception e) {
                Log.d(TAG, "firebaseApp 2 初始化失败：：" + e.getMessage());
            }

            //facebook
            try{
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setAdvertiserIDCollectionEnabled(false);
                Log. d(TAG,"FacebookSdk 2 初始化成功");
            }catch(Exception ex){
                Log. d(TAG,"FacebookSdk 2 初始化失败：：" + ex.getMessage());
            }
            isAgreePrivacy = false;
        }
    }


    /**
     * Tells Unity whether the app's notifications are enabled by sending state "1" or "0" to the
     * gameobject and method given in the parameters.
     */
    @UnityCallable
    public static void _TAG_NotificationGet(String paraString){
        CommonFunc.LogD(TAG,"_TAG_NotificationGet(" + paraString + ")");
        unity_params = UnityParams.parse(paraString);
        String objectName = unity_params.getString("gameobject");
        String callBack = unity_params.getString("method");
        UnityMessage msg = UnityMessage.createWithCallbackFromParams(objectName, callBack, unity_params);
        boolean isNotifyOpen = NotificationManagerCompat.from(getUnityActivity()).areNotificationsEnabled();
        if(isNotifyOpen){
            msg.put("state","1");
            msg.send();
        }else{
            msg.put("state","0");
            msg.send();
        }
    }

    /**
     * On API 26 and later, opens the app details settings page in a new task. On older versions,
     * opens the notification settings screen with package and uid extras. If starting that screen
     * throws, it falls back to the app details page.
     */
    @UnityCallable
    public static void _TAG_NotificationJump(){
        CommonFunc.LogD(TAG,"_TAG_NotificationJump");
        Activity activity = getUnityActivity();
        try{
            Intent localIntent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            else
            {
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", activity.getPackageName());
                localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            safedkStartActivity(activity, localIntent);
        }catch (Exception e){
            e.printStackTrace();
            Intent localIntent = new Intent();
            CommonFunc.LogD(TAG,"_TAG_NotificationJump jumpToSettingPanel");
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            safedkStartActivity(activity, localIntent);
        }
    }

    /**
     * Every Unity activity lookup in this class goes through this method.
     */
    public static Activity getUnityActivity(){
        return UnityReflection.GetUnityActivity();
    }

    /**
     * Same as CommonFunc.safedkStartActivity: logs a SafeDK marker and starts the intent, ignoring
     * a null intent.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

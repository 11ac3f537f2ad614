/*
 * Serves static helpers to Unity code: device and build identifiers, signing digests, SDK flags,
 * the advertising ID, launch-intent extras, text sharing, vibration and switchable debug logging.
 * Many entry points reach Android through UnityPlayer.currentActivity or UnityReflection, catch
 * failures, and return null, an empty string or a fallback value. The device id, version name and
 * build number are cached in static fields after the first successful lookup. The device id can
 * fall back to adid, so that fallback only works once _TAG_GetIDFA or getADID has filled adid. All
 * logging goes through LogD, whose output depends on the one-time switch in getDebugMode.
 */
package com.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.customer.advertisementSys.NativeAdvertisementSystem;
import com.customer.appsflyerService.NativeAppsflyer;
import com.customer.base.AppSigning;
import com.customer.customerService_aihelp.NativeAIhelp;
import com.customer.firebaseService.NativeFirebase;
import com.customer.rate.NativeRate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.safedk.android.utils.Logger;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public enum CommonFunc {
    INSTANCE;

    /**
     * Cached device id: a name-based UUID string derived from ANDROID_ID or adid. It stays null
     * until an id is found, and null makes _TAG_GetDID try again.
     */
    private static volatile String _uniqueId = null;
    /**
     * Cached versionName; it stays null, and is looked up again on each call, until a lookup
     * succeeds.
     */
    private static volatile String _cliVersion = null;
    /**
     * Cached versionCode. The value 1 also marks "not read yet", so a build whose versionCode
     * really is 1 is looked up again on every _TAG_GetClientBuild call.
     */
    private static volatile int _cliBuild = 1;
    /**
     * Holds the raw ANDROID_ID, or the adid that replaced it, while getDefaultID runs.
     */
    private static String androidId ;
    /**
     * Google advertising ID set by getADID; null means it has not been fetched yet, and
     * getDefaultID may use it as a fallback id.
     */
    public static String adid = null;

    /**
     * Starts true, but the first LogD or getDebugMode call sets it to false, so this initializer
     * only affects code that reads the field before then.
     */
    public static boolean bDebug = true;//default:true
    /**
     * Records that getDebugMode has already run its one-time switch.
     */
    public static boolean init = false;
    private static String TAG = CommonFunc.class.getSimpleName();

   /**
    * Reads ANDROID_ID and falls back to adid only when ANDROID_ID is null or empty and adid passes
    * islegalID. It then hashes the chosen id with UUID.nameUUIDFromBytes (type 3, MD5), so the
    * same input always gives the same UUID. An ANDROID_ID that is present but made of one repeated
    * character does not fall back to adid; it leaves _uniqueId unchanged. getBytes uses the
    * platform default charset.
    */
   private static void getDefaultID(Context context){
        try {
            if(context != null){
                androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                if(androidId == null || androidId.equals("")){
                    if(CommonFunc.adid == null || CommonFunc.adid.equals("")){
                        return;
                    }
                    else{
                        if(islegalID(adid)){
                            androidId = CommonFunc.adid;
                        }
                    }
                }
                if(islegalID(androidId)){
                    _uniqueId = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                }
            }else{
                LogD(TAG,"getDefaultID context is null");
            }
        }catch (Exception e){
            LogD(TAG,"getDefaultID ex:" + e);
        }
   }

   /**
    * Reads this package's versionName; a null versionName leaves _cliVersion null, so the next
    * call tries again.
    */
   private static void getClientVersion(Context context){
        try {
            if(context != null){
                _cliVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }else{
                LogD(TAG,"getClientVersion context is null");
            }
        }catch (Exception e){
            LogD(TAG,"getClientVersion ex:" + e);
        }
   }

    /**
     * Reads this package's integer versionCode into _cliBuild; errors are logged and the previous
     * value is kept.
     */
    private static void getClientBuild(Context context){
        try {
            if(context != null){
                _cliBuild = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }else {
                LogD(TAG,"getClientBuild context is null");
            }
        }catch (Exception e){
            LogD(TAG,"getClientBuild ex:" + e);
        }
    }

    /**
     * Looks up an application-level manifest meta-data entry by key and returns its value as text;
     * for example, an integer entry 5 comes back as "5". Returns null when the package cannot be
     * found.
     */
    public static String getMetadata(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a debug line only while bDebug is true. The first call runs getDebugMode, which turns
     * bDebug off, so later lines appear only if other code sets bDebug back to true.
     */
    public static void LogD(String tag,String msg){
        if(!init){
            getDebugMode();
        }
        if(bDebug){
            Log.d(tag,msg);
        }
    }
    /**
     * On the first call it forces bDebug to false, sets init and logs the result with Log.d
     * directly. After that it just returns bDebug.
     */
    public static boolean getDebugMode(){
        if(!init){
            bDebug = false;
            init = true;
            Log.d(TAG,"getDebugMode bDebug:" + bDebug);
        }
        return bDebug;
    }

    // An id is legal only if not all of its characters are the same
    private static boolean islegalID(String id){
        if(id == null){
            return false;
        }
        boolean ret = false;
        String item0 = null;
        char[] its = id.toCharArray();
        int len = its.length;
       if(len > 0){
           item0 = its[0]+"";
       }else{
           return false;
       }
        // Compares each later character with the first and stops at the first difference. For
        // example, "aaaa" gives false and "aab" gives true. A one-character id such as "7" gives
        // false because the loop never runs.
        for (int i=1;i<len;i++){
            String itemi = its[i]+"";
            if(!(itemi.equals(item0))){
                ret = true;
                break;
            }
        }
        return  ret;
    }

    /**
     * Returns the cached device id, computing it on first use from the application context of the
     * current Unity activity. Returns null when there is no activity or no usable id; because the
     * cache stays null, a later call tries again, for example after adid has been fetched.
     */
    @UnityCallable
    public static String _TAG_GetDID(){
        if(_uniqueId == null) {
            try {
                if (UnityPlayer.currentActivity != null) {
                    Context context = UnityPlayer.currentActivity.getApplicationContext();
                    if(context!=null){
                        getDefaultID(context);
                    }
                }
            }catch (Exception e){
                LogD(TAG,"getUniqueID ex=" + e);
                _uniqueId = null;
            }
        }
        if(_uniqueId == null)
            LogD(TAG,"getUniqueID null");
        else
            LogD(TAG,"getUniqueID :" + _uniqueId);
        return _uniqueId;
    }

    /**
     * Returns the app's versionName, cached after the first non-null read; returns null if there
     * is no Unity activity or the lookup fails.
     */
    @UnityCallable
    public static String _TAG_GetClientVersion(){
        if(_cliVersion == null) {
            try {
                if (UnityPlayer.currentActivity != null) {
                    Context context = UnityPlayer.currentActivity.getApplicationContext();
                    if(context!=null){
                        getClientVersion(context);
                    }
                }
            }catch (Exception e){
                LogD(TAG,"GetClientVersion ex=" + e);
                _cliVersion = null;
            }
        }
        if(_cliVersion == null)
            LogD(TAG,"GetClientVersion null");
        else
            LogD(TAG,"GetClientVersion :" + _cliVersion);
        return _cliVersion;
    }

    /**
     * Returns versionCode, reading it again while the cached value is still 1; on failure it
     * returns 1.
     */
    @UnityCallable
    public static int _TAG_GetClientBuild(){
        if(_cliBuild == 1){
            try {
                if (UnityPlayer.currentActivity != null) {
                    Context context = UnityPlayer.currentActivity.getApplicationContext();
                    if(context!=null) {
                        getClientBuild(context);
                    }
                }
            }catch (Exception e){
                LogD(TAG,"getClientBuild ex=" + e);
                _cliBuild = 1;
            }
        }
        if(_cliBuild == 1){
            LogD(TAG,"getClientBuild null");
        }else{
            LogD(TAG,"getClientBuild :" + _cliBuild);
        }
        return _cliBuild;
    }

    /**
     * Echo test: parses gameobject, method and meg from the parameter string and sends meg back in
     * a UnityMessage addressed to that object and method.
     */
    @UnityCallable
    public static void _TAG_test(String paramString){
        LogD(TAG,"_TAG_test(" + paramString + ")");
        UnityParams unityParams = UnityParams.parse(paramString);
        String gameObjectName = unityParams.getString("gameobject");
        String methodName = unityParams.getString("method");
        String meg = unityParams.getString("meg");
        UnityMessage unityMessage = new UnityMessage(gameObjectName,methodName);
        unityMessage.put("meg",meg);
        unityMessage.send();
    }

    /**
     * Returns the SHA-1 digest from AppSigning for the application context, or null when there is
     * no activity or the call throws. The MD5 and SHA-256 getters below follow the same pattern.
     */
    @UnityCallable
    public static String _TAG_GetSha1() {
        String appSha1 = null;

        try {
            if (UnityPlayer.currentActivity != null) {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                if(context!=null){
                    appSha1 = AppSigning.getSha1(context);
                }
            }
        } catch (Exception e) {
            LogD(TAG, "GetSha1 ex=" + e);
        }

        return appSha1;
    }

    @UnityCallable
    public static String _TAG_GetMD5() {
        String appMD5 = null;

        try {
            if (UnityPlayer.currentActivity != null) {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                if(context!=null){
                    appMD5 = AppSigning.getMD5(context);
                }
            }
        } catch (Exception e) {
            LogD(TAG, "GetMD5 ex=" + e);
        }

        return appMD5;
    }

    @UnityCallable
    public static String _TAG_GetSHA256() {
        String appSHA256 = null;

        try {
            if (UnityPlayer.currentActivity != null) {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                if(context!=null){
                    appSHA256 = AppSigning.getSHA256(context);
                }
            }
        } catch (Exception e) {
            LogD(TAG, "GetSHA256 ex=" + e);
        }

        return appSHA256;
    }

    /**
     * Returns the package name, or null when the Unity activity is missing.
     */
    @UnityCallable
    public static String _TAG_GetPackageName() {
        String appPackageName = null;
        try {
            if (UnityPlayer.currentActivity != null) {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                if(context!=null){
                    appPackageName = context.getPackageName();
                }
            }
        } catch (Exception e) {
            LogD(TAG, "GetPackageName ex=" + e);
        }
        return appPackageName;
    }

    /**
     * Reports release mode as the inverse of getDebugMode; after the first getDebugMode call this
     * is true unless other code sets bDebug again.
     */
    @UnityCallable
    public static boolean _TAG_GetClientMode(){
        return !getDebugMode();
    }

    /**
     * Builds a JSON object whose fields hold "1" when an SDK is in use and "0" otherwise. MAXState
     * is "1" only when the advertising system type equals "MAX". For example, with MAX and
     * Firebase in use, MAXState and firebaseState are "1" and the other three fields are "0".
     * Returns "fail" if building the JSON throws.
     */
    @UnityCallable
    public static String _TAG_GetSDKList(){
        LogD(TAG,"_TAG_GetSDKList");
        String maxData = (NativeAdvertisementSystem._TAG_GetAdvertiseSysType().equals("MAX") ? "1" : "0");
        String appsflyerState = (NativeAppsflyer._TAG_GetIsUseAppsflyer() ? "1" : "0");
        String aihelpState = (NativeAIhelp._TAG_GetIsUseAihelp() ? "1" : "0");
        String firebaseState = (NativeFirebase._TAG_GetIsUseFirebase() ? "1" : "0");
        String appRatingState = (NativeRate._TAG_GetIsUseRating() ? "1" : "0");
        try{
            final JSONObject sdkList = new JSONObject();
            sdkList.put("MAXState",maxData);
            sdkList.put("appsflyerState",appsflyerState);
            sdkList.put("aihelpState",aihelpState);
            sdkList.put("firebaseState",firebaseState);
            sdkList.put("appRatingState",appRatingState);
            final String sdkState = sdkList.toString();
            LogD(TAG,"_TAG_GetSDKList::" + sdkState);
            return sdkState;
        } catch (JSONException e) {
            return "fail";
        }
    }

    /**
     * Returns the advertising ID, fetching it through getADID only while adid is null. Failures
     * are logged and return "", so a later call tries again.
     */
    @UnityCallable
    public static String _TAG_GetIDFA() {
        LogD(TAG,"_TAG_GetIDFA");
        if(adid == null){
            try {
                getADID();
            }catch (Exception e){
                LogD(TAG,"getADID error");
                e.printStackTrace();
            }
        }
        return adid == null ? "" : adid;
    }

    /**
     * Returns the CRC_key string resource, read through the current Unity activity.
     */
    @UnityCallable
    public static String _TAG_GetCRC_key() {
        LogD(TAG,"_TAG_GetCRC_key");
        return UnityPlayer.currentActivity.getString(R.string.CRC_key);
    }

    /**
     * Returns the noPrivacyTest string resource, or the literal "false" when no Unity activity
     * exists.
     */
    @UnityCallable
    public static String _TAG_GetNoPrivacyFlag() {
        LogD(TAG,"_TAG_GetPrivacyFlag");

        if(UnityPlayer.currentActivity == null){
            return "false";
        }
        return UnityPlayer.currentActivity.getString(R.string.noPrivacyTest);
    }

    /**
     * Queries Google Play services for the advertising ID and stores it in adid. The listed Play
     * services, state and I/O exceptions are logged and leave adid unchanged. Other exceptions,
     * such as one from a missing Unity activity, propagate to the caller. getAdvertisingIdInfo
     * blocks, so this must not run on the main thread.
     */
    public static void  getADID() throws Exception{
        AdvertisingIdClient.Info
                adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityReflection.GetUnityActivity().getApplicationContext());
        } catch (IOException e) {
            LogD("TEST","getGAID IOException");
        }catch (IllegalStateException e) {
            LogD("TEST","getGAID IllegalStateException");
        }catch (GooglePlayServicesNotAvailableException e) {
            LogD("TEST","getGAID GooglePlayServicesNotAvailableException");
        } catch (GooglePlayServicesRepairableException e) {
            LogD("TEST","getGAID GooglePlayServicesRepairableException");
        }
        if(adInfo!=null) {
            adid = adInfo.getId();
            LogD("TEST","getGAID adInfo != null" + ",gaid:" + adid);
        }else{
            LogD("TEST","getGAID adInfo == null");
        }
    }

    /**
     * Logs msg under a fixed tag only while bDebug is false, the opposite condition to LogD.
     */
    @UnityCallable
    public static void _TAG_NativeLog(String msg){
        if(!bDebug){
            Log.d("fatcat:",msg);
        }
    }

    /**
     * Looks for a sceneKey extra on the activity's launch intent, returns its value as text and
     * removes the extra, so the same scene is reported only once. Returns null when there are no
     * extras or no sceneKey. Every extra checked before the match is logged.
     */
    @UnityCallable
    public static String _TAG_NativeGetDisSence(){
        LogD(TAG,"_TAG_NativeGetDisSence");
        Activity activity = UnityPlayer.currentActivity;
        if(null != activity.getIntent().getExtras()){
            for (String key : activity.getIntent().getExtras().keySet()) {
                Object value = activity.getIntent().getExtras().get(key);
                Log.d(TAG,"Key: " + key + " Value: " + value);
                if(key.equals("sceneKey")){
                    activity.getIntent().removeExtra(key);
                    return value.toString();
                }
            }
        }
        return null;
    }

    /**
     * Opens a plain-text ACTION_SEND share carrying the message parameter; nothing happens if
     * there is no Unity activity.
     */
    @UnityCallable
    public static void _TAG_NativeShareMessage(String paramString){
        LogD(TAG,"_TAG_NativeShareMessage(" + paramString + ")");
        UnityParams unityParams = UnityParams.parse(paramString);
        String message = unityParams.getString("message");
        Activity activity = UnityReflection.GetUnityActivity();
        if(activity != null){
            Intent localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("text/plain");
            localIntent.putExtra("android.intent.extra.TEXT", message);
            safedkStartActivity(activity, localIntent);
        }
    }

    /**
     * Returns the device API level, for example 26 on Android 8.0.
     */
    @UnityCallable
    public static int _TAG_GetSystemAPILevel(){
        return  android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Splits a comma list into longs, trimming each part: " 0, 200,100 " gives [0, 200, 100]. Null
     * or blank input gives an empty array. split drops trailing empty parts, so "100,200," gives
     * [100, 200], while an empty or non-numeric part in the middle throws NumberFormatException.
     */
    private static long[] splitToLongArray(String paramString) {
        LogD(TAG, "splitToLongArray input::" + paramString);
        if (paramString == null || paramString.trim().isEmpty()) {
            return new long[0];
        }
        String[] splitParts = paramString.split(",");
        long[] result = new long[splitParts.length];
        for (int i = 0; i < splitParts.length; i++) {
            result[i] = Long.parseLong(splitParts[i].trim());
        }
        return result;
    }

    /**
     * Vibrates according to vibrationPara: a value containing a comma is a waveform pattern,
     * anything else is a single duration in milliseconds. For example, "0,200,100,300" waits 0 ms,
     * vibrates 200, pauses 100 and vibrates 300, while "250" vibrates once for 250 ms. Null or
     * blank values do nothing, and parse errors are caught and logged.
     */
    @UnityCallable
    public static void _TAG_NativeTriggerPhoneVibration(String paramString) {
        LogD(TAG, "_TAG_NativeTriggerPhoneVibration(" + paramString + ")");
        UnityParams unityParams = UnityParams.parse(paramString);
        String para = unityParams.getString("vibrationPara");
        if (para != null) {
            try{
                if (para.contains(",")) {
                    long[] pattern = splitToLongArray(para);
                    triggerComplexVibration(pattern);
                }else{
                    para = para.trim();
                    if(para.isEmpty()){
                        return;
                    }
                    long duration = Long.parseLong(para);
                    triggerEasyVibration(duration);
                }
            }catch (Exception e){
                LogD(TAG, "_TAG_NativeTriggerPhoneVibration error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the pattern once (repeat index -1), with timings alternating between off and on. It
     * uses VibrationEffect on API 26 and later and the older long[] call before that; an empty
     * array does nothing.
     */
    private static void triggerComplexVibration(long[] para) {
        LogD(TAG, "triggerComplexVibration para.length::" + para.length);
        if (para.length > 0) {
            Activity activity = UnityReflection.GetUnityActivity();
            if (activity != null) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect vibrationEffect = VibrationEffect.createWaveform(para, -1);
                        vibrator.vibrate(vibrationEffect);
                    } else {
                        vibrator.vibrate(para, -1);
                    }
                }else{
                    LogD(TAG, "triggerComplexVibration 当前设备不支持震动");
                }
            }
        }
    }

    /**
     * Vibrates once for para milliseconds at the default amplitude. Zero or negative durations are
     * skipped, which also keeps createOneShot from rejecting them.
     */
    private static void triggerEasyVibration(long para) {
        LogD(TAG, "triggerEasyVibration para::" + para);
        if (para > 0) {
            Activity activity = UnityReflection.GetUnityActivity();
            if (activity != null) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(para, VibrationEffect.DEFAULT_AMPLITUDE);
                        vibrator.vibrate(vibrationEffect);
                    } else {
                        vibrator.vibrate(para);
                    }
                }else{
                    LogD(TAG, "triggerEasyVibration 当前设备不支持震动");
                }
            }
        }
    }

    /**
     * Logs a SafeDK marker, then starts the intent on the given activity. A null intent is
     * ignored; the activity must be non-null.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

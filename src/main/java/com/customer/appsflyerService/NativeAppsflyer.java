/*
 * Static facade that Unity calls; it owns one AppsflyerBasic, created only when the
 * appsflyerTrigger resource is "true". _TAG_AppsflyerSet must come first: it builds the instance
 * and passes the JSON "uid" to appsflyerSet. _TAG_AppsflyerInit then gives it the callback
 * parameters and flushes buffered data. Until the instance exists, events are dropped and UID
 * queries return null.
 */
package com.customer.appsflyerService;

import android.app.Activity;
import android.util.Log;

import com.customer.CommonFunc;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public enum NativeAppsflyer
{
    INSTANCE;

    public static boolean bDebug = true;
    private static String TAG = "NativeAppsflyer";

    private static AppsflyerBasic appsflyerBasic;
    /**
     * Resource flags are read once when the class loads, so UnityPlayer.currentActivity must
     * already exist by then.
     */
    public static final boolean isUseAppsflyer = UnityPlayer.currentActivity.getString(R.string.appsflyerTrigger).equals("true");

    // 使用appsflyer广告变现的配置标志
    public static final boolean isUseAppsflyerAdRevenue = UnityPlayer.currentActivity.getString(R.string.appsflyerSDK_adRevenue_Trigger).equals("true");

    private static boolean setFinish = false;     //Appsflyer对象设置完成
    private static boolean isAgreePolicy = false;


    private static void LogD(String tag,String msg) {
        if(bDebug)
            Log.d(tag, msg);
    }

    public static void _TAG_AppsflyerSet(String json_data) {
        CommonFunc.LogD(TAG, "_TAG_AppsflyerSet   isUseAppsflyer:::"+ isUseAppsflyer);

        CommonFunc.LogD(TAG, "_TAG_AppsflyerSet("+ json_data +")");

        // setFinish becomes true even when AppsFlyer is off or appsflyerSet returned early for
        // lack of consent, so a later call cannot retry.
        if(setFinish)
            return;

        bDebug = CommonFunc.getDebugMode();

        if(isUseAppsflyer) {
            // AppsflyerSDK DebugTag设置
            AppsflyerBasic.DebugTagSet(bDebug);
            // Uses the activity found through UnityReflection, not UnityPlayer.currentActivity.
            appsflyerBasic = new AppsflyerBasic(getUnityActivity());

            UnityParams params = UnityParams.parse(json_data);

            String uid = params.getString("uid");
            appsflyerBasic.appsflyerSet(uid);
        }
        setFinish = true;
    }

    /**
     * Does nothing unless _TAG_AppsflyerSet has created the instance. The same params supply both
     * the callback target and uid.
     */
    public static void _TAG_AppsflyerInit(String json_data) {
        LogD(TAG, "_TAG_AppsflyerInit("+ json_data+")");
        UnityParams params = UnityParams.parse(json_data);
        String uid = params.getString("uid");

        if(appsflyerBasic != null) {
            appsflyerBasic.CallbackParamSet(params);
            appsflyerBasic.appsflyerInit(uid);
        }
    }

    /**
     * 应答是否启动AppsFlyer
     */
    public static boolean _TAG_GetIsUseAppsflyer() {
        if(isUseAppsflyer){
            CommonFunc.LogD(TAG, "_TAG_GetIsUseAppsflyer()");
            return true;
        }
        return false;
    }



    /**
     *  获取Appsflyer玩家标识ID
     */
    public static String _TAG_GetAppsflyerUID() {
        // Null when AppsFlyer is off, not yet set up, or before appsflyerInit has completed.
        if(appsflyerBasic != null) {
            String AppsflyerId = appsflyerBasic.getAppsflyerId();
            CommonFunc.LogD(TAG, "getAppsflyerId()::"+ AppsflyerId);
            return AppsflyerId;
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    /** Start appsflyer event */
    public static void appsflyerLogEvent(String eventData) {
        LogD(TAG,"appsflyerLogEvent("+ eventData +")");
        // Events sent before the instance exists are dropped; only AppsflyerBasic queues events.
        if(appsflyerBasic != null) {
            appsflyerBasic.appsflyerLogEvent(eventData);
        }
    }

    /** 广告收入事件，仅打印日志 */
    public static void appsflyerLogAdRevenue(String eventMediationNetwork, String eventNetworkName, Locale eventRevenueCurrency, double eventRevenue, String eventCountry, String eventAdUnit, String eventType, String eventPlacement, String eventCreativeId) {
        LogD(TAG,"appsflyerLogAdRevenue  monetizationNetwork::"+ eventMediationNetwork + "  mediationNetwork::"+ eventNetworkName +" eventRevenueCurrency::"+ eventRevenueCurrency.toString()+" eventRevenue"+ eventRevenue);
    }
    //////////////////////////////////////////////////////////////////////////////////////


    //获取Unity Activity
    public static Activity getUnityActivity() { return UnityReflection.GetUnityActivity(); }
}

/*
 * Static entry points through which Unity drives one ad backend, picked once by the
 * advertisementType string resource. _TAG_AdvertisementSet must run first: it creates the backend,
 * and only the value "MAX" produces one. Until that happens adSys stays null, so every other entry
 * point returns early or returns false. Each call parses its JSON argument into UnityParams and
 * passes the ADType field, or the whole parameter set at init, to the backend.
 */
package com.customer.advertisementSys;

import android.app.Activity;

import com.customer.CommonFunc;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

public enum NativeAdvertisementSystem
{
    INSTANCE;

    public static boolean bDebug = true;
    private static String TAG = "NativeAdvertisementSystem";

    private static Applovin_max adSys;
    /**
     * Read once when the class loads, so UnityPlayer.currentActivity must already be set by the
     * first call.
     */
    private static final String advertisementType = UnityPlayer.currentActivity.getString(R.string.advertisementType);
    private static boolean setFinish = false;     //广告对象初始化

    public static void _TAG_AdvertisementSet() {
        CommonFunc.LogD(TAG, "_TAG_AdvertisementSet   advertisementType:::"+ advertisementType);
        // Runs only once, so a repeat call refreshes neither bDebug nor the backend.
        if(setFinish)
            return;

        bDebug = CommonFunc.getDebugMode();

        // 广告SDK类型设置
        if( advertisementType.equals("MAX") ) {
            Applovin_max.DebugTagSet(bDebug);
            adSys = new Applovin_max(getUnityActivity());
        }
        // 更多SDK类型的广告通道，在这里通过 if 语句添加

        setFinish = true;
    }

    /**
     *  广告初始化
     * @param json_data
     */
    public static void _TAG_AdvertisementInit(String json_data) {
        CommonFunc.LogD(TAG, "_TAG_AdvertisementInit("+ json_data +")");
        UnityParams unity_params = UnityParams.parse(json_data);

        if(adSys == null)
            return;

        // 设置广告结果Unity通知参数
        adSys.CallbackParamSet(unity_params);

        adSys.ApplovinInit();
    }


    /**
     *  预加载广告
     * @param json_data String
     *     -- ADType string 广告类型
     */
    public static void _TAG_PreloadAD(String json_data) {
        CommonFunc.LogD(TAG, "_TAG_PreloadAD("+ json_data +")");
        UnityParams unity_params = UnityParams.parse(json_data);

        if(adSys == null)
            return;
        adSys.preloadAd(unity_params.getString("ADType"));
    }


    /**
     *  播放广告
     * @param json_data String
     *     -- ADType string 广告类型
     */
    public static boolean _TAG_ShowAD(String json_data) {
        CommonFunc.LogD(TAG, "_TAG_ShowAD("+ json_data +")");
        UnityParams unity_params = UnityParams.parse(json_data);
        if(adSys == null)
            return false;
        adSys.showAd(unity_params.getString("ADType"));
        // True only means the request was forwarded to the backend, not that an ad was shown.
        return true;
    }

    /**
     *  应答广告有效性
     * @param json_data String
     *     -- ADType string 广告类型
     */
    public static boolean _TAG_GetADIsReady(String json_data) {
        CommonFunc.LogD(TAG, "_TAG_GetADIsReady("+ json_data +")");
        UnityParams unity_params = UnityParams.parse(json_data);
        if(adSys == null)
            return false;
        return( adSys.getAdIsReady(unity_params.getString("ADType")) );
    }

    /**
     *  获取所用广告Sys的类型
     */
    public static String _TAG_GetAdvertiseSysType() {
        CommonFunc.LogD(TAG, "_TAG_GetAdvertiseSysType");
        return advertisementType;
    }

    //获取Unity Activity
    public static Activity getUnityActivity() { return UnityReflection.GetUnityActivity(); }
}

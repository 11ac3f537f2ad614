/*
 * Wraps the AppsFlyer SDK for Unity and holds back data until the Unity side is ready.
 * appsflyerSet needs privacy consent; it initializes the SDK and, only for a non-empty uid, also
 * starts it and subscribes to deep links. Conversion and deep-link payloads are Base64-encoded
 * into buffers. appsflyerInit, called after CallbackParamSet, sends whatever is buffered and sets
 * initFinish, after which the callbacks send straight to Unity. Events logged before appsflyerSet
 * finishes are queued in preEvents and replayed when it ends.
 */
package com.customer.appsflyerService;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.customer.CommonFunc;
import com.customer.PrivacyConsentFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.google.gson.Gson;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsflyerBasic {
    private static final String TAG = "AppsflyerBasic";
    /**
     * Static, so DebugTagSet changes logging for every instance.
     */
    private static boolean bDebug = true;      // Debug均等于True时，启用Debug模式
    // appsflyer  部分参数
    private UnityParams unity_params;
    private String conversionDataNotify;
    private String deepLinkNotify;

    /**
     * Kept after it is sent, unlike deepLinkDataBuffer, which is set back to null once delivered.
     */
    private String conversionDataBuffer;
    private String deepLinkDataBuffer;

    private boolean setFinish = false;
    private boolean initFinish = false;
    private boolean uidSet = false;

    /**
     * Holds raw event JSON in arrival order until appsflyerSet completes.
     */
    private List<String> preEvents = new ArrayList<>();

    /**
     * 打印Log
     */
    private void LogD(String tag,String msg) {
        if(bDebug)
            Log.d(tag,msg);
    }

    public static void DebugTagSet(boolean _bDebug)
    {
        AppsflyerBasic.bDebug = _bDebug;
    }

    /**
     * Must run before appsflyerInit, because every send reads gameobject and method from
     * unity_params.
     */
    public void CallbackParamSet(UnityParams params) {
        unity_params = params;
        conversionDataNotify = unity_params.getString("conversionDataNotify");
        deepLinkNotify = unity_params.getString("deepLinkNotify");
    }


    public Activity mActivity;

    // 构造函数
    AppsflyerBasic(Activity activity) {
        mActivity = activity;
    }

    // appsflyer回调对象
    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            for (String attrName : conversionData.keySet())
                LogD(TAG,"Conversion attribute: " + attrName + " = " + conversionData.get(attrName));

            // 查询转化数据转json
            String conversionData_string = new Gson().toJson(conversionData);
            byte[] conversionData_byte  = conversionData_string.getBytes(Charset.forName("UTF-8"));
            // UTF-8 JSON becomes unwrapped, URL-safe Base64, which uses '-' and '_' instead of '+'
            // and '/'. Every 3 input bytes become 4 characters.
            conversionDataBuffer = Base64.encodeToString(conversionData_byte , Base64.NO_WRAP | Base64.URL_SAFE);
            LogD("AppsFlyerLib.LOG_TAG", "conversionData_string: "+conversionData_string);


            // Before appsflyerInit the payload is only buffered, and appsflyerInit sends it later.
            // After that it is sent at once.
            if(initFinish) {
                UnityMessage sendMsg = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                sendMsg.put("notify", conversionDataNotify);
                sendMsg.put("result", conversionDataBuffer);
                sendMsg.send();
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            LogD(TAG,"error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> stringStringMap) {
            LogD(TAG,"onAppOpenAttribution: This is fake call.");
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            LogD(TAG,"error onAttributionFailure : " + errorMessage);
        }
    };

    public void appsflyerSet(String uid) {
        LogD(TAG,"appsflyerSet");
        // 隐私政策未同意，无法调用初始化
        if(!PrivacyConsentFunc.isAgreePrivacy) {
            LogD(TAG,"appsflyerSet  privacy policy disagree");
            return;
        }

        if(setFinish)
            return;

        String afDevKey = UnityPlayer.currentActivity.getString(R.string.appsflyerDevKey);       //读取appsflyer DevKey
        // Masks the key so that only its presence appears in logs.
        String afDevKeyLog = afDevKey.isEmpty() ? "empty" : "***";
        CommonFunc.LogD(TAG, "modifylogCheck afDevKey:::"+ afDevKeyLog + " debugStatus："+bDebug);

        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(bDebug);
        // A gap of 0 lets each launch count as a new session.
        appsFlyer.setMinTimeBetweenSessions(0);
        appsFlyer.waitForCustomerUserId(false);
        // Registers conversionListener, which fills conversionDataBuffer.
        appsFlyer.init(afDevKey, conversionListener, mActivity);
        CommonFunc.LogD(TAG, "modifylogCheck afDevKey:::"+ afDevKeyLog);

        // 变更用户识别ID
        String customer_id = AppsFlyerProperties.getInstance().getString("AppUserId");
        // A null or empty uid leaves uidSet false. Then the SDK is not started, no deep-link
        // listener is added, and appsflyerInit never sends or sets initFinish.
        if(uid != null && !uid.equals("")) {
            // 变更玩家ID
            if(!uid.equals(customer_id))
                appsFlyer.setCustomerUserId(uid);

            uidSet = true;
        }


        // 设置了玩家ID后，启动SDK并订阅深度链接
        if(uidSet) {
            appsFlyer.start(mActivity, afDevKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LogD(TAG, "Launch sent successfully, got 200 response code from server");
                }

                @Override
                public void onError(int i, String s) {
                    LogD(TAG, "Launch failed to be sent:\n" +
                            "Error code: " + i + "\n"
                            + "Error description: " + s);
                }
            });

            AppsFlyerLib.getInstance().logSession(mActivity);

            appsFlyer.subscribeForDeepLink(new DeepLinkListener(){
                @Override
                public void onDeepLinking(DeepLinkResult deepLinkResult) {
                    DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                    // Only FOUND goes on to encode data. NOT_FOUND and error results just log and
                    // return.
                    if (dlStatus == DeepLinkResult.Status.FOUND) {
                        Log.d("AppsFlyerLib.LOG_TAG", "Deep link found");
                    } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                        Log.d("AppsFlyerLib.LOG_TAG", "Deep link not found");
                        return;
                    } else {
                        DeepLinkResult.Error dlError = deepLinkResult.getError();
                        Log.d("AppsFlyerLib.LOG_TAG", "There was an error getting Deep Link data: " + dlError.toString());
                        return;
                    }

                    DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                    try {
                        String deeplink_string = deepLinkObj.toString();
                        Log.d("AppsFlyerLib.LOG_TAG", "deeplink The DeepLink data is: " + deeplink_string);

                        byte[] deepLinkData_byte  = deeplink_string.getBytes(Charset.forName("UTF-8"));
                        // Uses the standard Base64 alphabet, unlike the URL-safe one used for
                        // conversion data.
                        deepLinkDataBuffer =  Base64.encodeToString(deepLinkData_byte, Base64.NO_WRAP);

                        if(initFinish) {     //appsflyer初始化完成，且有数据，才发送
                            if(deepLinkDataBuffer != null && !deepLinkDataBuffer.equals("")) {
                                UnityMessage sendMsg = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                                sendMsg.put("notify", deepLinkNotify);
                                sendMsg.put("result", deepLinkDataBuffer);
                                sendMsg.send();
                                // Cleared so that appsflyerInit does not send the same deep link
                                // again.
                                deepLinkDataBuffer = null;
                            }
                        }

                    } catch (Exception e) {
                        Log.d("AppsFlyerLib.LOG_TAG", "deeplink DeepLink data came back null");
                    }
                }
            });
        }

        // Set even when uid was empty, so events are no longer queued after this point.
        setFinish = true;

        // setFinish is already true, so each replayed event is sent rather than queued again. The
        // list is cleared afterwards so nothing is sent twice.
        for(String m_msg : preEvents) {
            appsflyerLogEvent(m_msg);
        }
        preEvents.clear();
    }


    /**
     * The uid argument is only logged; whether buffers are flushed depends on uidSet from
     * appsflyerSet.
     */
    public void appsflyerInit(String uid) {
        LogD(TAG,"appsflyerInit  uid::"+ uid);

        if(initFinish)
            return;

        if(uidSet && !initFinish) {

            // 转化信息数据
            if(conversionDataBuffer != null && !conversionDataBuffer.equals("")) {
                UnityMessage sendMsg = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                sendMsg.put("notify", conversionDataNotify);
                sendMsg.put("result", conversionDataBuffer);
                sendMsg.send();
            }

            // 跳转信息数据
            if(deepLinkDataBuffer != null && !deepLinkDataBuffer.equals("")) {
                UnityMessage sendMsg = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                sendMsg.put("notify", deepLinkNotify);
                sendMsg.put("result", deepLinkDataBuffer);
                sendMsg.send();
                deepLinkDataBuffer = null;
            }

            initFinish = true;
        }
    }

    /**
     * Returns null until appsflyerInit has succeeded.
     */
    public String getAppsflyerId() {
        if (!initFinish) return null;
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
    }

    /** Start appsflyer event */
    public void appsflyerLogEvent(String eventData) {
        // Events arriving before consent are dropped, not queued.
        if (!PrivacyConsentFunc.isAgreePrivacy) {
            LogD(TAG,"appsflyerLogEvent privacy policy disagree");
            return;
        }

        if(!setFinish) {
            LogD(TAG,"appsflyerLogEvent not setFinish");
            preEvents.add(eventData);
            return;
        }

        // If parsing throws (bad JSON or a non-numeric number), the event is still logged with
        // whatever eventName and eventValue held at that point. For example, a Pay event missing
        // "numberParameters" is sent as "Pay" with an empty map.
        String eventName = "unInitialName";
        Map eventValue = new HashMap<String, String>();
        try{
            JSONObject eventData_object = new JSONObject(eventData);

            eventName = eventData_object.getString("eventName");
            JSONObject stringParameters = eventData_object.getJSONObject("stringParameters");
            JSONObject numberParameters = eventData_object.getJSONObject("numberParameters");

            CommonFunc.LogD(TAG,"appsflyerLogEvent  eventName:::"+ eventName);
            CommonFunc.LogD(TAG, "appsflyerLogEvent  stringParameters:::"+ stringParameters.toString());
            CommonFunc.LogD(TAG, "appsflyerLogEvent  numberParameters:::"+ numberParameters.toString());

            // 支付事件特殊处理
            if(eventName.equals("Pay")) {
                eventName = "af_purchase";
                Double price = 0.0;
                String CurrencyType = "";
                Iterator<String> strIt = stringParameters.keys();
                Iterator<String> numIt = numberParameters.keys();
                while (strIt.hasNext()) {
                    String str_key = strIt.next();
                    if(str_key.equals("Para")){
                        CurrencyType = stringParameters.getString(str_key);
                    }
                }
                while (numIt.hasNext()) {
                    String num_key = numIt.next();
                    if(num_key.equals("value")){
                        // getString turns a JSON number into text, which is then parsed as a
                        // double.
                        price = Double.parseDouble(numberParameters.getString(num_key));
                    }
                }
                eventValue.put("af_revenue", price);
                eventValue.put("af_content_type", "product");
                eventValue.put("af_content_id", CurrencyType);
                eventValue.put("af_currency", "USD");

            }
            else {
                Iterator<String> strIt = stringParameters.keys();
                Iterator<String> numIt = numberParameters.keys();
                while (strIt.hasNext()) {
                    String str_key = strIt.next();
                    eventValue.put(str_key, stringParameters.getString(str_key));
                }

                // Each number parameter is written to the same key "af_price", so with several
                // numbers only the last one iterated is kept.
                while (numIt.hasNext()) {
                    String num_key = numIt.next();
                    eventValue.put("af_price", Double.parseDouble(numberParameters.getString(num_key)));
                }
            }

        }catch(JSONException | NumberFormatException e){
            e.printStackTrace();
        }

        CommonFunc.LogD(TAG,"appsflyerLogEvent  eventName:::"+ eventName);
        CommonFunc.LogD(TAG,"appsflyerLogEvent  eventValue:::"+ eventValue.toString());

        // The result of sending is only logged; a failed event is not retried.
        AppsFlyerLib.getInstance().logEvent(mActivity, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogD(TAG, "Event sent successfully");
            }

            @Override
            public void onError(int i, String s) {
                LogD(TAG, "Event failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }
}

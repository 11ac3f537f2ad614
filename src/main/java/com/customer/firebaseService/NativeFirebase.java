/*
 * Static bridge from JSON requests to Firebase Analytics, Cloud Messaging and Performance. Every
 * entry point returns early unless isUseFirebase and initBaseSuccess are both true. isUseFirebase
 * is read from the firebaseTrigger string resource only by _TAG_FirebaseAnalyticsSet and
 * _TAG_GetIsUseFirebase, so one of them must run first. _TAG_FirebaseCloudMessageInit stores the
 * reply target used by the token and instance-id callbacks and shares it with
 * MyFirebaseMessagingService, whose static fields hold the token state. Event requests become
 * Analytics events, and trace requests start, annotate, count on and stop Performance traces kept
 * by name in traceMap.
 */
package com.customer.firebaseService;

import android.app.Activity;
import android.os.Bundle;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.customer.customerService_aihelp.NativeAIhelp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum NativeFirebase {
  INSTANCE;
  /**
   * Created lazily from the Unity activity by _TAG_getFirebaseId or firebaseLogEvent, whichever
   * runs first.
   */
  public static FirebaseAnalytics mFirebaseAnalytics;
  public static boolean bDebug = true;
  private static String TAG = "NativeFirebase";
  /**
   * Reply target for asynchronous results; while null, token and instance-id results are not sent
   * back.
   */
  private static UnityParams unity_params = null;
  public static boolean isUseFirebase = false;
  public static boolean initFinish = false;
  public static boolean initBaseSuccess = false;
  /**
   * Holds at most one running trace per name; entries are removed when stopped.
   */
  private static HashMap<String, Trace> traceMap = new HashMap<>();
  public static void _TAG_FirebaseAnalyticsSet() {
    // This runs on every call, even after initFinish, so the trigger is re-read each time;
    // initFinish only keeps the debug-mode read to once.
    isUseFirebase = UnityPlayer.currentActivity.getString(R.string.firebaseTrigger).equals("true");
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    if (initFinish) {
      return;
    }
    CommonFunc.LogD(TAG, "_TAG_FirebaseSet");
    bDebug = CommonFunc.getDebugMode();
    initFinish = true;
  }

  public static void _TAG_FirebaseCloudMessageInit(String jsonString) {
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    CommonFunc.LogD(TAG, "_TAG_FirebaseCloudMessageInit(" + jsonString + ")");
    // Each call replaces the params here, but the messaging service keeps only the first non-null
    // params it was given.
    unity_params = UnityParams.parse(jsonString);
    MyFirebaseMessagingService.MyFirebaseMessagingServiceUnityParamsSet(unity_params);
  }

  public static void RefreshFirebase_token() {
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    // Marked as fetching before the asynchronous request; the callback resets it to 0 on failure
    // and leaves it at 2 on success.
    MyFirebaseMessagingService.tokenStatus = 2;
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
      @Override
      public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
          CommonFunc.LogD(TAG,"Fetching FCM registration token failed:" + task.getException());
          MyFirebaseMessagingService.tokenStatus = 0;
          return;
        }

        // Get new FCM registration token
        String token = task.getResult();

        // The new token goes to the shared field, to Unity when a reply target exists, and to the
        // AIhelp service when one exists.
        MyFirebaseMessagingService.refreshedTokenGol = token;
        CommonFunc.LogD(TAG,"getfirebase_token send back PushToken:" + token);
        if (unity_params != null) {
          UnityMessage unityMessage = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
          unityMessage.put("notify",unity_params.getString("notify"));
          unityMessage.put("token", token);
          unityMessage.send();
        }

        if (NativeAIhelp.mCustomerService != null) {
          NativeAIhelp.mCustomerService.csPushTokenSet(token);
        }
      }
    });
  }
  /**
   * Returns "" while disabled; otherwise the last stored token, which is "unknown" before any
   * arrives.
   */
  public static String _TAG_GetFirebasePushToken(){
    if (!isUseFirebase) {
      return "";
    }
    if (!initBaseSuccess) {
      return "";
    }
    return MyFirebaseMessagingService.refreshedTokenGol;
  }

  public static void _TAG_getFirebaseId() {
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    if (mFirebaseAnalytics == null)
    {
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(NativeFirebase.getUnityActivity());
    }
    // Answers through the same reply target as the token, with a firebaseId field; a failed task
    // sends nothing.
    mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
      @Override
      public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
          String user_pseudo_id = task.getResult();
          CommonFunc.LogD(TAG,"_TAG_GetFirebasePushToken  user_pseudo_id::"+user_pseudo_id);
          if (unity_params != null) {
            UnityMessage unityMessage = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
            unityMessage.put("notify",unity_params.getString("notify"));
            unityMessage.put("firebaseId", user_pseudo_id);
            unityMessage.send();
          }
        }
      }
    });
  }

  public static void _TAG_FirebaseLogEvent(String jsonString) {
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    CommonFunc.LogD(TAG,"_TAG_FirebaseLogEvent(" + jsonString + ")");
    UnityParams up_FirebaseLogEventWithParams = UnityParams.parse(jsonString);
    // fields holds a second JSON document, parsed again by firebaseLogEvent.
    String fields = up_FirebaseLogEventWithParams.getString("fields");
    firebaseLogEvent(fields);
  }

  public static boolean _TAG_GetIsUseFirebase() {
    isUseFirebase = UnityPlayer.currentActivity.getString(R.string.firebaseTrigger).equals("true");
    if (!isUseFirebase) {
      return false;
    }
    CommonFunc.LogD(TAG,"_TAG_GetIsUseFirebase()");
    if (!initBaseSuccess) {
      return false;
    }
    return true;
  }

  public static void firebaseLogEvent(String paramStr)
  {
    // Public and callable directly, so it repeats the gates itself.
    CommonFunc.LogD(TAG,"firebaseLogEvent(" + paramStr + ")");
      if (!isUseFirebase) {
          return;
      }
      if (!initBaseSuccess) {
        return;
      }
      // The default name is used when paramStr is not valid JSON or has no eventName: the
      // exception is caught and the event is still logged, here as "unInitialName" with an empty
      // bundle. If eventName parses but stringParameters or numberParameters is missing, the event
      // keeps its name with an empty bundle.
      String eventName = "unInitialName";
    Bundle eventBundle = new Bundle();
    try {
      JSONObject jsonObject = new JSONObject(paramStr);
      eventName=jsonObject.getString("eventName");
      JSONObject stringObject=jsonObject.getJSONObject("stringParameters");
      JSONObject numberObject=jsonObject.getJSONObject("numberParameters");
      CommonFunc.LogD(TAG,"_TAG_FirebaseLogEvent  eventName:::"+eventName);
      CommonFunc.LogD(TAG,"_TAG_FirebaseLogEvent  stringParameters:::"+stringObject.toString());
      CommonFunc.LogD(TAG,"_TAG_FirebaseLogEvent  numberParameters:::"+numberObject.toString());
      // Pay uses only numberParameters.value with a fixed USD currency, ignoring other keys; e.g.
      // {"value":"4.99"} gives value 4.99, and no value key gives 0.0.
      if (eventName.equals("Pay")){
        Double value = 0.0;
        Iterator<String> valueIterator = numberObject.keys();
        while (valueIterator.hasNext()){
          String numberkey = valueIterator.next();
          String numbervalue = numberObject.getString(numberkey);
          if (numberkey.equals("value")){
            value =  Double.parseDouble(numbervalue);
            break;
          }
        }
        eventBundle.putString("currency", "USD");
        eventBundle.putDouble("value", value);
      } else {
        Iterator<String> stringKeys = stringObject.keys();
        Iterator<String> numberKeys = numberObject.keys();
        while (stringKeys.hasNext()){
          String key = stringKeys.next();
          eventBundle.putString(key, stringObject.getString(key));
        }
        while (numberKeys.hasNext()){
          String key = numberKeys.next();
          // Values are read as strings then parsed, so 3 or "3" both give 3.0; a non-numeric value
          // throws, is caught below, and leaves the remaining keys out while earlier ones stay in
          // the bundle.
          Double value = Double.parseDouble(numberObject.getString(key));
          eventBundle.putDouble(key, value);
        }
      }
    } catch (JSONException | NumberFormatException e) {
      e.printStackTrace();
    }
    CommonFunc.LogD(TAG,"_TAG_FirebaseLogEvent  eventBundle:::"+eventBundle.toString());
    if (mFirebaseAnalytics == null)
    {
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(NativeFirebase.getUnityActivity());
    }
    mFirebaseAnalytics.logEvent(eventName, eventBundle);
  }

  public static void _TAG_FirebaseTraceOperate(String jsonString) {//type 0 end，1 start
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    CommonFunc.LogD(TAG,"_TAG_FirebaseTraceOperate(" + jsonString + ")");
    UnityParams up_FirebaseTraceWithParams = UnityParams.parse(jsonString);
    // operationType arrives as a JSON number and is truncated, e.g. 1.0 gives 1; values other than
    // 0 and 1 only apply attributes.
    int operationType = (int)up_FirebaseTraceWithParams.getDouble("operationType");
    String traceName = up_FirebaseTraceWithParams.getString("traceName");
    String attribute = up_FirebaseTraceWithParams.getString("attribute");
    firebaseTraceOperate(operationType,traceName,attribute);
  }
  private static void firebaseTraceOperate(int operationType,String traceName,String attributeStr){
    CommonFunc.LogD(TAG,"firebaseTraceOperate operationType(" + operationType + "),traceName:" + traceName);
    if (!initBaseSuccess) {
      return;
    }
    if (operationType == 1) {//start
      // Starting a name that is already running stops the old trace and replaces it with a fresh
      // one.
      if (traceMap.containsKey(traceName)) {
        Trace traceData = traceMap.get(traceName);
        if (traceData != null) {
          traceData.stop();
        }
        traceMap.remove(traceName);
      }
      Trace myTrace = FirebasePerformance.getInstance().newTrace(traceName);
      if (myTrace != null) {
        myTrace.start();
        traceMap.put(traceName,myTrace);
      }
    }
    // Attributes apply after a start and before an end, so one call can start or end a trace and
    // set its attributes; an unknown name ignores them.
    if (attributeStr != null && !attributeStr.isEmpty()){
      if (traceMap.containsKey(traceName)) {
        Trace traceData = traceMap.get(traceName);
        JsonObject attributeObj = JsonParser.parseString(attributeStr).getAsJsonObject();
        if (traceData != null) {
          for (Map.Entry<String, JsonElement> entry : attributeObj.entrySet()) {//遍历
            CommonFunc.LogD(TAG,"firebaseTraceOperate attribute key:::"+entry.getKey()+",value:"+entry.getValue().toString());
            // JsonElement.toString keeps JSON quoting, so {"level":"5"} stores "\"5\"" with quotes
            // while {"level":5} stores "5".
            traceData.putAttribute(entry.getKey(), entry.getValue().toString());
          }
        }
      }
    }
    if (operationType == 0) {//end
      if (traceMap.containsKey(traceName)) {
        Trace traceData = traceMap.get(traceName);
        if (traceData != null) {
          traceData.stop();
        }
        traceMap.remove(traceName);
      }
    }
  }
  public static void _TAG_FirebaseTraceEvent(String jsonString) {
    if (!isUseFirebase) {
      return;
    }
    if (!initBaseSuccess) {
      return;
    }
    CommonFunc.LogD(TAG,"_TAG_FirebaseTraceOperate(" + jsonString + ")");
    UnityParams up_FirebaseEventWithParams = UnityParams.parse(jsonString);
    String traceName = up_FirebaseEventWithParams.getString("traceName");
    String eventName = up_FirebaseEventWithParams.getString("eventName");
    firebaseTraceEvent(traceName,eventName);
  }
  /**
   * Adds 1 to the metric named eventName on the running trace; names with no running trace are
   * ignored.
   */
  private static void firebaseTraceEvent(String traceName,String eventName){
    if (!initBaseSuccess) {
      return;
    }
    if (traceMap.containsKey(traceName)) {
      CommonFunc.LogD(TAG,"firebaseTraceEvent traceName(" + traceName + "),metric:" + eventName);
      Trace myTrace = traceMap.get(traceName);
      if (myTrace != null) {
        myTrace.incrementMetric(eventName, 1l);
      }
    }
  }
  public static Activity getUnityActivity() {
    return UnityReflection.GetUnityActivity();
  }
}

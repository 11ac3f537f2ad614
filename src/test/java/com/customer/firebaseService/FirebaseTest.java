package com.customer.firebaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;

import java.util.List;

import org.junit.Test;

/** Firebase analytics, push token, performance traces. */
public class FirebaseTest extends HostTest {
    private void firebaseReady() throws Exception {
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        call("NativeFirebase._TAG_FirebaseAnalyticsSet");
        // Push init also names the callback that later gets the Firebase id and token replies.
        call("NativeFirebase._TAG_FirebaseCloudMessageInit {\"gameobject\":\"PushRoot\",\"method\":\"OnPush\",\"notify\":\"push\"}");
    }

    @Test
    public void analyticsEventsAndId() throws Exception {
        firebaseReady();
        assertEquals(true, call("NativeFirebase._TAG_GetIsUseFirebase"));
        // Number parameters are sent as strings and logged as doubles, so 50 becomes 50.0.
        call("NativeFirebase._TAG_FirebaseLogEvent {\"fields\":{\"eventName\":\"spin\",\"stringParameters\":{\"machine\":\"lucky7\"},\"numberParameters\":{\"bet\":\"50\"}}}");
        // Pay keeps only value, in USD
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\"firebase\",\"fields\":{\"eventName\":\"Pay\",\"stringParameters\":{\"Para\":\"c1\"},\"numberParameters\":{\"count\":2,\"value\":\"4.99\"}}}");
        // With no value, Pay is still logged, with value 0.0.
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\"firebase\",\"fields\":{\"eventName\":\"Pay\",\"stringParameters\":{},\"numberParameters\":{}}}");
        assertEquals(List.of("logEvent spin {bet=50.0, machine=lucky7}", "logEvent Pay {value=4.99, currency=USD}",
                "logEvent Pay {value=0.0, currency=USD}"), logs("FirebaseAnalytics"));
        call("NativeFirebase._TAG_getFirebaseId");
        // The Firebase id reply goes to the push callback, using its notify name.
        assertEquals(32, lastMessage().getString("firebaseId").length());
        assertEquals("push", lastMessage().getString("notify"));
    }

    @Test
    public void withoutConsentFirebaseIsOff() throws Exception {
        // Clearing the static flag stands for the missing consent; without it no analytics event
        // is logged.
        NativeFirebase.initBaseSuccess = false;
        assertEquals(false, call("NativeFirebase._TAG_GetIsUseFirebase"));
        call("NativeFirebase._TAG_FirebaseLogEvent {\"fields\":{\"eventName\":\"spin\",\"stringParameters\":{},\"numberParameters\":{}}}");
        // Without consent the push token reads as an empty string.
        assertEquals("", call("NativeFirebase._TAG_GetFirebasePushToken"));
        assertTrue(logs("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void pushTokenReachesGameAihelpAndAppsflyer() throws Exception {
        firebaseReady();
        call("NativeAppsflyer._TAG_AppsflyerSet {\"uid\":\"p1\"}");
        call("NativeAIhelp._TAG_AihelpSet");
        // AIHelp needs its delay to pass and a uid before it takes a push token.
        call("wait 1000");
        call("NativeAIhelp._TAG_UpdateUserInfo {\"fields\":{\"uid\":\"p1\"}}");
        // A refreshed token is sent to the game and also handed to AIHelp and AppsFlyer.
        call("NativeFirebase.RefreshFirebase_token");
        String token = lastMessage().getString("token");
        assertEquals(token, call("NativeFirebase._TAG_GetFirebasePushToken"));
        assertTrue(logs("AIHelpSupport").contains("push token " + token + " on FIREBASE"));
        // AppsFlyer gets the token as its uninstall-tracking token.
        assertTrue(logs("AppsFlyerLib").contains("uninstall token " + token));
    }

    @Test
    public void tracesStartReplaceMeasureAndEnd() throws Exception {
        firebaseReady();
        // attribute is a JSON string; each of its keys is set on the trace.
        call("NativeFirebase._TAG_FirebaseTraceOperate {\"operationType\":1,\"traceName\":\"lobby\",\"attribute\":\"{\\\"a\\\":1}\"}");
        call("NativeFirebase._TAG_FirebaseTraceEvent {\"traceName\":\"lobby\",\"eventName\":\"asset\"}");
        // An event for a trace that is not running is ignored and logs nothing.
        call("NativeFirebase._TAG_FirebaseTraceEvent {\"traceName\":\"other\",\"eventName\":\"asset\"}");
        // starting a running name stops the old trace and starts anew
        call("NativeFirebase._TAG_FirebaseTraceOperate {\"operationType\":1,\"traceName\":\"lobby\"}");
        call("NativeFirebase._TAG_FirebaseTraceEvent {\"traceName\":\"lobby\",\"eventName\":\"asset\"}");
        call("wait 250");
        // A stop's attribute is applied before the trace stops, so it shows in the stop summary.
        call("NativeFirebase._TAG_FirebaseTraceOperate {\"operationType\":0,\"traceName\":\"lobby\",\"attribute\":\"{\\\"r\\\":\\\"ok\\\"}\"}");
        // Stopping a name that is no longer running logs nothing.
        call("NativeFirebase._TAG_FirebaseTraceOperate {\"operationType\":0,\"traceName\":\"lobby\"}");
        // The first lobby trace is replaced at once, so it stops after 0 ms; the second runs
        // across the 250 ms wait.
        assertEquals(List.of("trace lobby started", "trace lobby attribute a=1", "trace lobby metric asset=1",
                "trace lobby stopped after 0 ms, attributes {a=1}, metrics {asset=1}", "trace lobby started",
                "trace lobby metric asset=1", "trace lobby attribute r=\"ok\"",
                "trace lobby stopped after 250 ms, attributes {r=\"ok\"}, metrics {asset=1}"), logs("FirebasePerformance"));
    }
}

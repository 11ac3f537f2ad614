/*
 * Checks how AppsFlyer event logging maps Unity events. A Pay event becomes af_purchase with USD
 * revenue and a content id, and other events keep their strings and move numbers to af_price. A
 * non-numeric value is caught, and events logged before set are queued and replayed. Some tests go
 * through LogEventCtr; others build an AppsflyerBasic directly after launch with the consent flag
 * forced. The SDK's logEvent lines are read from the AppsFlyerLib log.
 */
package com.customer.appsflyerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;
import com.customer.PrivacyConsentFunc;
import com.customer.UnityParams;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;

/** Events and AppsflyerBasic's rules: Pay mapping, af_price, the queue, the consent gate. */
public class AppsflyerEventsTest extends HostTest {
    private void log(String platform, String fields) throws Exception {
        // fields is inserted as raw JSON, while platFormArr is a comma-separated list of target
        // platforms.
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\"" + platform + "\",\"fields\":" + fields + "}");
    }

    /** AppsflyerBasic on its own, with consent given or not. */
    private AppsflyerBasic basic(boolean consent) throws Exception {
        call("launch");
        // The consent flag is set before the constructor runs, so the new instance sees that
        // value.
        PrivacyConsentFunc.isAgreePrivacy = consent;
        return new AppsflyerBasic(UnityPlayer.currentActivity);
    }

    private static List<String> events() {
        return logs("AppsFlyerLib").stream().filter(l -> l.startsWith("logEvent ")).toList();
    }

    @Test
    public void payBecomesAfPurchase() throws Exception {
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        call("NativeAppsflyer._TAG_AppsflyerSet {\"uid\":\"player-1001\"}");
        log("appsflyer", "{\"eventName\":\"Pay\",\"stringParameters\":{\"Para\":\"coin_pack_1\",\"other\":\"x\"},"
                + "\"numberParameters\":{\"value\":\"4.99\",\"count\":2}}");
        // Para becomes af_content_id and value becomes af_revenue; other string and number
        // parameters are dropped for Pay.
        assertEquals("logEvent af_purchase {af_currency=USD, af_revenue=4.99, af_content_id=coin_pack_1, af_content_type=product}",
                events().get(0));
        // no value: revenue 0; other events keep their strings, and numbers land on af_price
        log("appsflyer", "{\"eventName\":\"Pay\",\"stringParameters\":{},\"numberParameters\":{}}");
        assertTrue(events().get(1), events().get(1).contains("af_revenue=0.0"));
        log("appsflyer", "{\"eventName\":\"bonus\",\"stringParameters\":{\"kind\":\"daily\"},\"numberParameters\":{\"coins\":\"500\"}}");
        // The number parameter's name is not kept: its value, read as a double, is logged under
        // af_price.
        assertEquals("logEvent bonus {kind=daily, af_price=500.0}", events().get(2));
    }

    @Test
    public void aNonNumericNumberIsCaughtAndBothPlatformsLog() throws Exception {
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        call("NativeFirebase._TAG_FirebaseAnalyticsSet");
        call("NativeAppsflyer._TAG_AppsflyerSet {\"uid\":\"player-1001\"}");
        log("firebase,appsflyer", "{\"eventName\":\"Pay\",\"stringParameters\":{\"Para\":\"c1\"},\"numberParameters\":{\"value\":\"abc\"}}");
        // When the value cannot be parsed, both platforms still log the event, but with an empty
        // parameter map.
        assertEquals(List.of("logEvent Pay {}"), logs("FirebaseAnalytics"));
        assertEquals(List.of("logEvent af_purchase {}"), events());
    }

    @Test
    public void eventsBeforeSetAreQueuedAndReplayedInOrder() throws Exception {
        AppsflyerBasic basic = basic(true);
        basic.appsflyerLogEvent("{\"eventName\":\"first\",\"stringParameters\":{},\"numberParameters\":{}}");
        basic.appsflyerLogEvent("{\"eventName\":\"second\",\"stringParameters\":{},\"numberParameters\":{}}");
        assertTrue(events().isEmpty());
        basic.appsflyerSet("player-1001");
        // Queued events are sent at set, in the order they were logged.
        assertEquals(List.of("logEvent first {}", "logEvent second {}"), events());
    }

    @Test
    public void withoutConsentNothingIsSetOrQueued() throws Exception {
        AppsflyerBasic basic = basic(false);
        // Without consent the event is not even queued, so giving consent later and setting again
        // has nothing to replay.
        basic.appsflyerLogEvent("{\"eventName\":\"dropped\",\"stringParameters\":{},\"numberParameters\":{}}");
        basic.appsflyerSet("player-1001");
        PrivacyConsentFunc.isAgreePrivacy = true;
        basic.appsflyerSet("player-1001");
        assertTrue(events().isEmpty());
    }

    @Test
    public void withoutUidTheSdkStaysUnstarted() throws Exception {
        AppsflyerBasic basic = basic(true);
        basic.appsflyerSet("");
        // wait 0 lets any queued work run before the checks.
        call("wait 0");
        basic.CallbackParamSet(UnityParams.parse("{\"gameobject\":\"AfRoot\",\"method\":\"OnAf\"}"));
        basic.appsflyerInit("");
        // An empty uid leaves the SDK unstarted: init sends no message and no AppsFlyer id exists.
        assertTrue(messages().isEmpty());
        assertNull(basic.getAppsflyerId());
    }
}

/*
 * Launches with a deep-link URL, gives consent, sets AppsFlyer with a uid, and checks that nothing
 * reaches the game until init. Init then delivers the buffered conversion data and the deep link
 * as two encoded messages, in that order. The AppsFlyer UID must then have the digits-dash-digits
 * form and stay the same across calls.
 */
package com.customer.appsflyerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;

import org.json.JSONObject;
import org.junit.Test;

/** AppsFlyer set with a uid after consent, then init delivers what it buffered. */
public class AppsflyerInitTest extends HostTest {
    @Test
    public void setAndInitDeliverConversionDataAndDeepLink() throws Exception {
        // The launch data acts as the incoming deep link; its deep_link_value is expected back at
        // init.
        call("launch {\"data\":\"https://app.example.com/open?deep_link_value=bonus\"}");
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        assertEquals(true, call("NativeAppsflyer._TAG_GetIsUseAppsflyer"));
        call("NativeAppsflyer._TAG_AppsflyerSet {\"uid\":\"player-1001\"}");
        // Set alone sends nothing, because the game's callback target is only known at init.
        assertTrue(messages().isEmpty());
        call("NativeAppsflyer._TAG_AppsflyerInit {\"gameobject\":\"AfRoot\",\"method\":\"OnAf\","
                + "\"conversionDataNotify\":\"conversion\",\"deepLinkNotify\":\"deepLink\"}");
        assertEquals(2, messages().size());
        JSONObject conversion = new JSONObject(messages().get(0).substring(messages().get(0).indexOf(' ') + 1));
        assertEquals("conversion", conversion.getString("notify"));
        // result is encoded and must be decoded before it parses; a first launch without
        // attribution reads as Organic.
        JSONObject data = new JSONObject(decode(conversion.getString("result")));
        assertEquals("Organic", data.getString("af_status"));
        assertTrue(data.getBoolean("is_first_launch"));
        JSONObject deepLink = lastMessage();
        assertEquals("deepLink", deepLink.getString("notify"));
        assertEquals("bonus", new JSONObject(decode(deepLink.getString("result"))).getString("deep_link_value"));
        String uid = (String) call("NativeAppsflyer._TAG_GetAppsflyerUID");
        assertTrue(uid, uid.matches("\\d+-\\d+"));
        // A second query returns the same UID, so it is fixed once made.
        assertEquals(uid, call("NativeAppsflyer._TAG_GetAppsflyerUID"));
    }
}

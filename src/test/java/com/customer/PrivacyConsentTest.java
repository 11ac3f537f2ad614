/*
 * Calls PrivacyConsentFunc, NativeFirebase, NativeAppsflyer and LogEventCtr through the host. It
 * checks their effects through static flags, the log lines under each SDK's tag, messages to the
 * game and intents that leave the app. Consent is set first wherever it matters, since event
 * routing depends on it.
 */
package com.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.customer.firebaseService.NativeFirebase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/** Privacy consent, notification state and settings, event routing behind consent. */
public class PrivacyConsentTest extends HostTest {
    /**
     * One event with its name, a string parameter and a number parameter; the number reaches the
     * logs as 50.0.
     */
    private static final String SPIN = "{\"eventName\":\"spin\",\"stringParameters\":{\"machine\":\"lucky7\"},\"numberParameters\":{\"bet\":50}}";

    @Test
    public void consentIsAppliedToEverySdk() throws Exception {
        // Refusal sets do-not-sell and turns advertiser id collection off, as the AppLovinSdk and
        // FacebookSdk log tags show.
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"refuse\"}");
        assertFalse(PrivacyConsentFunc.isAgreePrivacy);
        assertTrue(logs("AppLovinSdk").contains("do not sell true"));
        assertTrue(logs("FacebookSdk").contains("advertiser id collection false"));
        // Agreeing also brings up the base Firebase setup, which is visible in
        // NativeFirebase.initBaseSuccess.
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        assertTrue(PrivacyConsentFunc.isAgreePrivacy);
        assertTrue(NativeFirebase.initBaseSuccess);
        assertTrue(logs("AppLovinSdk").contains("user consent true"));
        assertTrue(logs("FacebookSdk").contains("auto init true"));
        // any answer but "agree" withdraws consent
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"later\"}");
        assertFalse(PrivacyConsentFunc.isAgreePrivacy);
    }

    @Test
    public void notificationStateAndSettings() throws Exception {
        String request = "PrivacyConsentFunc._TAG_NotificationGet {\"gameobject\":\"GameRoot\",\"method\":\"OnNative\",\"notify\":\"n\"}";
        call(request);
        // With notifications enabled the state is "1", and the notify value from the request is
        // echoed back.
        assertEquals("1", lastMessage().getString("state"));
        assertEquals("n", lastMessage().getString("notify"));
        shadowOf((NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        call(request);
        assertEquals("0", lastMessage().getString("state"));
        // The jump opens the app details settings page for the app's package, and the host keeps
        // that intent in outsideIntents.
        call("PrivacyConsentFunc._TAG_NotificationJump");
        Intent settings = host.outsideIntents.get(0);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", "com.unity3d.player", null), settings.getData());
    }

    @Test
    public void eventsReachExactlyTheirPlatformsOnlyAfterConsent() throws Exception {
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"refuse\"}");
        // Analytics is set up while consent is refused, so the event then logs nothing under
        // FirebaseAnalytics.
        call("NativeFirebase._TAG_FirebaseAnalyticsSet");
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\"firebase\",\"fields\":" + SPIN + "}");
        assertTrue(logs("FirebaseAnalytics").isEmpty());
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        call("NativeAppsflyer._TAG_AppsflyerSet {\"uid\":\"p1\"}");
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\"firebase\",\"fields\":" + SPIN + "}");
        // After consent the same event reaches Firebase analytics with both parameters.
        assertEquals("logEvent spin {bet=50.0, machine=lucky7}", logs("FirebaseAnalytics").get(0));
        // names match exactly: " appsflyer" and "Firebase" are no platforms
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\" appsflyer,Firebase\",\"fields\":" + SPIN + "}");
        assertEquals(1, logs("FirebaseAnalytics").size());
        assertFalse(logs("AppsFlyerLib").stream().anyMatch(l -> l.startsWith("logEvent")));
        call("LogEventCtr._TAG_LogEvent {\"platFormArr\":\"firebase,appsflyer\",\"fields\":" + SPIN + "}");
        assertEquals(2, logs("FirebaseAnalytics").size());
        // For AppsFlyer the bet parameter is logged under af_price.
        assertTrue(logs("AppsFlyerLib").contains("logEvent spin {machine=lucky7, af_price=50.0}"));
    }
}

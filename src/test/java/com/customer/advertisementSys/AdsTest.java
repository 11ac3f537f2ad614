/*
 * Checks MAX ad readiness, preload, show and click handling once the ads are set up and the
 * six-second start has passed. Each test calls adsReady first. Results are read back from the
 * messages sent to the game. The test reaches into NativeAdvertisementSystem and the ad objects by
 * reflection to fire SDK listener callbacks directly. One test checks the paid-revenue message,
 * including its decoded revenueInfo and a matching AppsFlyer revenue log. Another checks the
 * 30-second limit on fetching a not-ready ad.
 */
package com.customer.advertisementSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.customer.HostTest;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

/** MAX ads ready, preload and show, and the rules behind them. */
public class AdsTest extends HostTest {
    private static final String INTER = "{\"ADType\":\"interstitialAd\"}";
    private static final String REWARDED = "{\"ADType\":\"rewardedAd\"}";

    /** Sets up the ads as the game does (once per process; later calls change nothing). */
    private void adsReady() throws Exception {
        call("NativeAdvertisementSystem._TAG_AdvertisementSet");
        call("NativeAdvertisementSystem._TAG_AdvertisementInit {\"gameobject\":\"AdRoot\",\"method\":\"OnAd\",\"notify\":\"adEvent\"}");
        // 6000 ms is the start delay after which both ads become ready.
        call("wait 6000");
    }

    /** The messages to the game, as "adType:result". */
    private static List<String> results() throws Exception {
        List<String> results = new ArrayList<>();
        for (String message : messages()) {
            // A message is "target.method json", so everything after the first space is parsed as
            // the JSON body.
            JSONObject json = new JSONObject(message.substring(message.indexOf(' ') + 1));
            // optString gives an empty string for a missing key, so a message without adType reads
            // as ":result" instead of failing.
            results.add(json.optString("adType") + ":" + json.optString("result"));
        }
        return results;
    }

    @Test
    public void readyAdsAnswerTrueAndPreloadAdReady() throws Exception {
        adsReady();
        assertEquals(true, call("NativeAdvertisementSystem._TAG_GetADIsReady " + INTER));
        assertEquals(true, call("NativeAdvertisementSystem._TAG_GetADIsReady " + REWARDED));
        call("NativeAdvertisementSystem._TAG_PreloadAD " + REWARDED);
        // A preload of an ad that is already ready answers adReady straight away, without a fetch.
        assertEquals("rewardedAd:adReady", results().get(results().size() - 1));
    }

    @Test
    public void showPaysRevenueAndReloads() throws Exception {
        adsReady();
        call("NativeAdvertisementSystem._TAG_ShowAD " + INTER);
        List<String> results = results();
        // One show produces revenue first, then showSuccess, then the reload's adReady; the
        // revenue message carries all as its ad type.
        assertEquals(List.of("all:didRevenue", "interstitialAd:showSuccess", "interstitialAd:adReady"),
                results.subList(results.size() - 3, results.size()));
        // The revenue message is third from the end, matching the order checked just above.
        String revenueMessage = messages().get(messages().size() - 3);
        // revenueInfo is an encoded string and must be decoded before it parses as JSON.
        JSONObject revenue = new JSONObject(decode(new JSONObject(revenueMessage.substring(revenueMessage.indexOf(' ') + 1))
                .getString("revenueInfo")));
        // The revenue is sent as a string with ten decimal places.
        assertEquals("0.0100000000", revenue.getString("revenue"));
        assertEquals("INTER", revenue.getString("adFormat"));
        assertEquals("interstitalAdID_placeholder", revenue.getString("adUnitId"));

        call("NativeAdvertisementSystem._TAG_ShowAD " + REWARDED);
        results = results();
        // A rewarded show adds rewardedAdPlayed between the revenue and showSuccess messages.
        assertEquals(List.of("all:didRevenue", "rewardedAd:rewardedAdPlayed", "rewardedAd:showSuccess", "rewardedAd:adReady"),
                results.subList(results.size() - 4, results.size()));
        // Each paid show is also passed on to AppsFlyer as ad revenue.
        assertTrue(logs("NativeAppsflyer").stream().anyMatch(l -> l.startsWith("appsflyerLogAdRevenue")));
    }

    @Test
    public void clickAndRewardMessagesComeOncePerShow() throws Exception {
        adsReady();
        // Gets the listener the bridge registered on the rewarded ad instance, so SDK callbacks
        // can be fired by hand.
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener(
                MaxRewardedAd.getInstance("rewardedAdID_placeholder", UnityPlayer.currentActivity));
        MaxAd ad = new MaxAd("rewardedAdID_placeholder", MaxAdFormat.REWARDED);
        call("NativeAdvertisementSystem._TAG_ShowAD " + REWARDED);
        rewarded.onUserRewarded(ad, null);
        rewarded.onAdClicked(ad);
        // A second click in the same show must not produce a second adShowingClick.
        rewarded.onAdClicked(ad);
        assertEquals(1, results().stream().filter("rewardedAd:rewardedAdPlayed"::equals).count());
        assertEquals(1, results().stream().filter("rewardedAd:adShowingClick"::equals).count());
        call("NativeAdvertisementSystem._TAG_ShowAD " + REWARDED);
        rewarded.onAdClicked(ad);
        // A new show resets the once-per-show rule, so one more click raises the count to 2.
        assertEquals(2, results().stream().filter("rewardedAd:adShowingClick"::equals).count());

        // an interstitial click is always adClick, and adShowingClick only during a show
        MaxAdListener inter = listener(field(adSys(), Applovin_max.class, "interstitialAd"));
        MaxAd interAd = new MaxAd("interstitalAdID_placeholder", MaxAdFormat.INTERSTITIAL);
        inter.onAdClicked(interAd);
        assertEquals(List.of("interstitialAd:adClick"),
                results().stream().filter(r -> r.contains("Click")).filter(r -> r.startsWith("interstitialAd")).collect(Collectors.toList()));
    }

    @Test
    public void aNotReadyAdIsFetchedAtMostOnceIn30Seconds() throws Exception {
        adsReady();
        // the show empties the interstitial; the preload right after it finds it not ready, and
        // the load of the last 30 s holds the fetch back: only the reload after the show follows
        NativeAdvertisementSystem._TAG_ShowAD(INTER);
        NativeAdvertisementSystem._TAG_PreloadAD(INTER);
        call("wait 0");
        // adNotReady comes first because the preload is answered at once, before the show's queued
        // messages are delivered.
        assertEquals(List.of("interstitialAd:adNotReady", "all:didRevenue", "interstitialAd:showSuccess", "interstitialAd:adReady"),
                results());
    }

    private static Applovin_max adSys() throws Exception {
        // adSys is a static field, so the owner passed is null.
        return (Applovin_max) field(null, NativeAdvertisementSystem.class, "adSys");
    }

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The listener the code gave the ad. */
    private static MaxAdListener listener(Object ad) throws Exception {
        // The listener field is declared on the ad's superclass, so it is looked up there and not
        // on the runtime class.
        return (MaxAdListener) field(ad, ad.getClass().getSuperclass(), "listener");
    }
}

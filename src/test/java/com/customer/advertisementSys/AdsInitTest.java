/*
 * Drives the MAX ad bridge through HostTest's string calls while the SDK has not finished
 * starting. Before set and init, a show answers false. After init, preloads and shows only report
 * unInitFinish and no ad is ready. After six seconds of simulated time, both ads turn ready
 * together, and each sends one adReady message.
 */
package com.customer.advertisementSys;

import static org.junit.Assert.assertEquals;

import com.customer.HostTest;

import org.junit.Test;

/**
 * Ads at start-up: until the SDK has started and 6 s have passed, requests answer
 * unInitFinish and no ad is ready; then both ads load.
 */
public class AdsInitTest extends HostTest {
    @Test
    public void setAndInitLoadBothAdsAfterSixSeconds() throws Exception {
        assertEquals("MAX", call("NativeAdvertisementSystem._TAG_GetAdvertiseSysType"));
        assertEquals(false, call("NativeAdvertisementSystem._TAG_ShowAD {\"ADType\":\"rewardedAd\"}"));
        call("NativeAdvertisementSystem._TAG_AdvertisementSet");
        call("NativeAdvertisementSystem._TAG_AdvertisementInit {\"gameobject\":\"AdRoot\",\"method\":\"OnAd\",\"notify\":\"adEvent\"}");
        call("NativeAdvertisementSystem._TAG_PreloadAD {\"ADType\":\"rewardedAd\"}");
        // The not-initialised reply uses the adType value all instead of the ad type the preload
        // asked for.
        assertEquals("unInitFinish", lastMessage().getString("result"));
        assertEquals("all", lastMessage().getString("adType"));
        // After set and init, the show call returns true even though it only reports unInitFinish.
        assertEquals(true, call("NativeAdvertisementSystem._TAG_ShowAD {\"ADType\":\"interstitialAd\"}"));
        assertEquals("unInitFinish", lastMessage().getString("result"));
        assertEquals(false, call("NativeAdvertisementSystem._TAG_GetADIsReady {\"ADType\":\"rewardedAd\"}"));
        // 5999 ms is one short of the six seconds, so the interstitial is still not ready here;
        // the next 1 ms wait crosses the boundary.
        call("wait 5999");
        assertEquals(false, call("NativeAdvertisementSystem._TAG_GetADIsReady {\"ADType\":\"interstitialAd\"}"));
        call("wait 1");
        assertEquals(true, call("NativeAdvertisementSystem._TAG_GetADIsReady {\"ADType\":\"interstitialAd\"}"));
        assertEquals(true, call("NativeAdvertisementSystem._TAG_GetADIsReady {\"ADType\":\"rewardedAd\"}"));
        assertEquals("adReady", lastMessage().getString("result"));
        // Counts raw message strings, so both ad types must each have sent adReady exactly once.
        assertEquals(2, messages().stream().filter(m -> m.contains("\"adReady\"")).count());
    }
}

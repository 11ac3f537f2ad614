/*
 * Drives CommonFunc's static entry points through the host, as script lines, and checks what they
 * return or cause: device and build facts, certificate digests, settings strings, echoed messages,
 * logging, the one-time scene key, share intents and vibration. Each test gets a new host, and any
 * call made before a launch launches the game first, so the device id and signing certificate are
 * in place.
 */
package com.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

/** CommonFunc's entry points. */
public class CommonFuncTest extends HostTest {
    @Test
    public void deviceAndAppFacts() throws Exception {
        call("launch");
        // The id that the host's first launch stored; the DID must be the name-based UUID of its
        // bytes.
        String androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(UUID.nameUUIDFromBytes(androidId.getBytes()).toString(), call("CommonFunc._TAG_GetDID"));
        assertEquals("1.0.7", call("CommonFunc._TAG_GetClientVersion"));
        // 7 boxes to Integer here, so this also requires the call to answer an Integer rather than
        // a Long.
        assertEquals(7, call("CommonFunc._TAG_GetClientBuild"));
        assertEquals("com.unity3d.player", call("CommonFunc._TAG_GetPackageName"));
        assertEquals(35, call("CommonFunc._TAG_GetSystemAPILevel"));
        assertEquals(true, call("CommonFunc._TAG_GetClientMode"));
    }

    /**
     * There is no launch line: the first call launches the game, which installs
     * examples/debug-cert.pem as the signature, so these digests are of that certificate.
     */
    @Test
    public void signingDigestsAreTheCertificateFingerprints() throws Exception {
        // the fingerprints keytool -printcert shows for examples/debug-cert.pem
        assertEquals("AA:31:EF:4D:A5:B7:A7:EA:37:9F:A6:8B:B0:A6:6B:C6:47:03:6A:75", call("CommonFunc._TAG_GetSha1"));
        assertEquals("E0:18:46:41:A6:0E:82:59:FF:84:BA:F0:22:35:BC:B5:42:B8:EA:2B:48:E9:1A:4B:AC:DB:2F:51:67:DE:55:87",
                call("CommonFunc._TAG_GetSHA256"));
        assertEquals("A7:97:B6:C0:3C:93:DD:8A:5B:54:E3:57:5A:CA:45:B4", call("CommonFunc._TAG_GetMD5"));
    }

    @Test
    public void settingsStringsAndSdkList() throws Exception {
        assertEquals("CRC_key_placeholder", call("CommonFunc._TAG_GetCRC_key"));
        assertEquals("false", call("CommonFunc._TAG_GetNoPrivacyFlag"));
        // The SDK list comes back as JSON text whose states are the strings "1" and "0", not
        // numbers.
        JSONObject sdkList = new JSONObject((String) call("CommonFunc._TAG_GetSDKList"));
        assertEquals("1", sdkList.getString("MAXState"));
        assertEquals("1", sdkList.getString("appsflyerState"));
        assertEquals("1", sdkList.getString("aihelpState"));
        assertEquals("1", sdkList.getString("appRatingState"));
        // Firebase counts only once consent has brought it up
        assertEquals("0", sdkList.getString("firebaseState"));
    }

    @Test
    public void advertisingIdIsTheDevicesOwn() throws Exception {
        String idfa = (String) call("CommonFunc._TAG_GetIDFA");
        // Round-tripping through UUID.fromString checks that the text is a canonical UUID, and the
        // second call checks that it stays the same.
        assertEquals(idfa, UUID.fromString(idfa).toString());
        assertEquals(idfa, call("CommonFunc._TAG_GetIDFA"));
    }

    @Test
    public void echoReachesTheGame() throws Exception {
        // gameobject and method pick the receiver; the remaining key is echoed as the payload.
        call("CommonFunc._TAG_test {\"gameobject\":\"GameRoot\",\"method\":\"OnNative\",\"meg\":\"hello\"}");
        // Messages to the game are read from the UnitySendMessage log tag, in the form
        // "object.method json".
        assertEquals("GameRoot.OnNative {\"meg\":\"hello\"}", messages().get(0));
    }

    @Test
    public void nativeLogWritesToLogcatOutsideDebug() throws Exception {
        // The rest of the line, spaces included, is the single argument, so the logged message is
        // "spin finished".
        call("CommonFunc._TAG_NativeLog spin finished");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("spin finished")));
    }

    @Test
    public void sceneKeyIsGivenOnce() throws Exception {
        call("launch {\"sceneKey\":\"shop\"}");
        // The sceneKey launch extra is answered once; the second call gets null.
        assertEquals("shop", call("CommonFunc._TAG_NativeGetDisSence"));
        assertNull(call("CommonFunc._TAG_NativeGetDisSence"));
    }

    @Test
    public void shareStartsASendIntent() throws Exception {
        call("CommonFunc._TAG_NativeShareMessage {\"message\":\"Come and play\"}");
        // A share intent names no component in the app, so the host records it in outsideIntents
        // instead of starting it.
        Intent share = host.outsideIntents.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Come and play", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void vibration() throws Exception {
        call("launch");
        ShadowVibrator vibrator = shadowOf((Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE));
        // A single number vibrates once for that many milliseconds, while a comma list, spaces
        // allowed, becomes a pattern, as the next call shows.
        call("CommonFunc._TAG_NativeTriggerPhoneVibration {\"vibrationPara\":\"200\"}");
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());
        call("CommonFunc._TAG_NativeTriggerPhoneVibration {\"vibrationPara\":\"0, 100,50,200\"}");
        assertArrayEquals(new long[] {0, 100, 50, 200}, vibrator.getPattern());
    }

    @Test
    public void vibrationInputRules() throws Exception {
        call("launch");
        ShadowVibrator vibrator = shadowOf((Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE));
        // a bad number, a bad part of a pattern, blank and zero: caught or ignored, no vibration
        for (String para : new String[] {"strong", "100,,50", "  ", "0", "-5"}) {
            call("CommonFunc._TAG_NativeTriggerPhoneVibration {\"vibrationPara\":\"" + para + "\"}");
            assertFalse(para, vibrator.isVibrating());
        }
        // A call with no vibrationPara key leaves the vibrator idle as well.
        call("CommonFunc._TAG_NativeTriggerPhoneVibration {}");
        assertFalse(vibrator.isVibrating());
    }
}

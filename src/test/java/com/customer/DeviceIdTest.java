/*
 * Checks that _TAG_GetDID answers null while ANDROID_ID is unusable, answers the name-based UUID
 * of the first legal id it sees, and keeps that answer after the setting changes.
 */
package com.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import org.junit.Test;

/** The legal-id rule behind _TAG_GetDID: no id, or one of one repeated character, is no id, and is retried. */
public class DeviceIdTest extends HostTest {
    @Test
    public void idOfOneRepeatedCharacterIsRetriedUntilLegal() throws Exception {
        call("launch");
        // null, empty, a single character and runs of one character each give null, so none of
        // them is kept.
        for (String illegal : new String[] {null, "0000", "a", "", "ffffffffffffffff"}) {
            Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, illegal);
            assertNull(illegal, call("CommonFunc._TAG_GetDID"));
        }
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "aaab");
        assertEquals(UUID.nameUUIDFromBytes("aaab".getBytes()).toString(), call("CommonFunc._TAG_GetDID"));
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "abcd");
        // The id changes to abcd, yet the UUID of aaab is still answered, because the first legal
        // id is cached.
        assertEquals("cached once found", UUID.nameUUIDFromBytes("aaab".getBytes()).toString(), call("CommonFunc._TAG_GetDID"));
    }
}

/*
 * Tests classic Google sign-in: login, check, profile fetch and logout, plus the two failure cases
 * of an expired account and no account at all. The setup clears the static mActivity and
 * mGoogleSignInClient before each test, so each test starts with no sign-in activity or client.
 * The "account" command adds the device account. A successful login returns a Base64 b64result
 * whose JSON the profile call later returns unchanged. A logout or an expired authorization makes
 * the check answer false.
 */
package com.customer.googleSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.customer.HostTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Google sign-in (classic) login, check (an expired account fails it), profile and logout. */
public class GoogleSignInTest extends HostTest {
    private static final String LOGIN = "NativeGoogleSignIn._TAG_GoogleLogin {\"gameobject\":\"LoginRoot\",\"method\":\"OnGoogle\",\"callback_id\":\"5\"}";
    private static final String CHECK = "NativeGoogleSignIn._TAG_GoogleLoginCheck {\"gameobject\":\"LoginRoot\",\"method\":\"OnGoogleCheck\"}";

    @Before
    public void noSignInActivityYet() {
        NativeGoogleSignIn.mActivity = null;
        NativeGoogleSignIn.mGoogleSignInClient = null;
    }

    @Test
    public void loginCheckProfileLogout() throws Exception {
        call("account com.google player@gmail.com");
        call(LOGIN);
        // The callback_id "5" written in LOGIN is echoed back unchanged.
        assertEquals("5", lastMessage().getString("callback_id"));
        JSONObject login = new JSONObject(decode(lastMessage().getString("b64result")));
        assertTrue(login.getBoolean("result"));
        assertEquals("player@gmail.com", login.getJSONObject("profile").getString("email"));
        // This identifier is kept so the check can be shown to return the same user.
        String userId = login.getString("userIdentifier");
        // the finished sign-in activity is let go
        assertNull(NativeGoogleSignIn.mActivity);
        call(CHECK);
        assertTrue(lastMessage().getBoolean("result"));
        assertEquals(userId, lastMessage().getString("userIdentifier"));
        call("NativeGoogleSignIn._TAG_GoogleProfileGet {\"gameobject\":\"LoginRoot\",\"method\":\"OnGoogleProfile\"}");
        JSONObject profile = new JSONObject(decode(lastMessage().getString("b64result")));
        // The profile call returns the same JSON text the login produced.
        assertEquals(login.toString(), profile.toString());
        // a second login reuses the signed-in account without the picker
        call(LOGIN);
        assertEquals(login.toString(), decode(lastMessage().getString("b64result")));
        call("NativeGoogleSignIn._TAG_GoogleLogout");
        call(CHECK);
        assertFalse(lastMessage().getBoolean("result"));
        // isNull is true whether userIdentifier is missing or holds JSON null.
        assertTrue(lastMessage().isNull("userIdentifier"));
    }

    @Test
    public void anExpiredAccountFailsTheCheck() throws Exception {
        call("account com.google player@gmail.com");
        call(LOGIN);
        // the cached account was signed in long ago, so its one-hour authorization has expired
        RuntimeEnvironment.getApplication().getSharedPreferences("stub_google_signin", Context.MODE_PRIVATE)
                .edit().putLong("issued", 0).commit();
        call(CHECK);
        assertFalse(lastMessage().getBoolean("result"));
    }

    @Test
    public void withoutAccountTheLoginFailsWithoutB64result() throws Exception {
        call(LOGIN);
        JSONObject login = lastMessage();
        assertFalse(login.getBoolean("result"));
        // The failure's error text starts with 12501, and no b64result is sent, so the game gets
        // no profile.
        assertTrue(login.getString("error").startsWith("12501"));
        assertFalse(login.has("b64result"));
        call("NativeGoogleSignIn._TAG_GoogleProfileGet {\"gameobject\":\"LoginRoot\",\"method\":\"OnGoogleProfile\"}");
        // With no signed-in account, fetching the profile fails too.
        assertFalse(lastMessage().getBoolean("result"));
    }
}

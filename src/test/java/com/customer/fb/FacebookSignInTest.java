package com.customer.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;
import com.facebook.AccessToken;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Facebook login, check, logout and Graph /me. */
public class FacebookSignInTest extends HostTest {
    /**
     * callback_id is echoed in the login reply so the game can match it to its request.
     */
    private static final String LOGIN = "NativeFB._TAG_FBLogin {\"gameobject\":\"LoginRoot\",\"method\":\"OnFB\",\"callback_id\":\"4\",\"scope\":\"public_profile\"}";
    private static final String CHECK = "NativeFB._TAG_FBLoginCheck {\"gameobject\":\"LoginRoot\",\"method\":\"OnFBCheck\"}";
    private static final String GRAPH = "NativeFB._TAG_GraphAPI {\"gameobject\":\"LoginRoot\",\"method\":\"OnGraph\",\"fields\":\"id,name\"}";

    @Before
    public void loggedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void loginCheckAndLogout() throws Exception {
        // Registers an account of the Facebook login type; without it the login flow has nothing
        // to sign in with.
        call("account com.facebook.auth.login player@example.com");
        call(LOGIN);
        JSONObject login = lastMessage();
        assertTrue(login.getBoolean("result"));
        assertEquals("4", login.getString("callback_id"));
        String fbId = login.getString("fbID");
        call(CHECK);
        assertEquals(fbId, lastMessage().getString("fbID"));
        call("NativeFB._TAG_FBLogout {\"gameobject\":\"LoginRoot\",\"method\":\"OnFBLogout\"}");
        assertTrue(lastMessage().getBoolean("result"));
        call(CHECK);
        assertFalse(lastMessage().getBoolean("result"));
        // After logout the check answers false and leaves out fbID altogether.
        assertFalse(lastMessage().has("fbID"));
    }

    @Test
    public void withoutAccountTheLoginIsCancelled() throws Exception {
        call(LOGIN);
        JSONObject login = lastMessage();
        assertFalse(login.getBoolean("result"));
        assertTrue(login.getBoolean("cancelled"));
    }

    @Test
    public void graphMeHasTheFieldsAsked() throws Exception {
        call(GRAPH);
        // Without a login, the Graph call answers false straight away.
        assertFalse(lastMessage().getBoolean("result"));
        call("account com.facebook.auth.login player@example.com");
        call(LOGIN);
        String fbId = lastMessage().getString("fbID");
        call(GRAPH);
        // The Graph reply is sent as encoded JSON, whose object field is itself a JSON string.
        JSONObject result = new JSONObject(decode(lastMessage().getString("b64result")));
        assertTrue(result.getBoolean("result"));
        JSONObject me = new JSONObject(result.getString("object"));
        assertEquals(fbId, me.getString("id"));
        assertEquals("player", me.getString("name"));
        // Only the requested id and name fields come back.
        assertEquals(2, me.length());
    }

    @Test
    public void anExpiredTokenCountsAsLoggedOut() throws Exception {
        // 61 days in milliseconds: 61 × 24 × 3600 × 1000 = 5,270,400,000 ms, so the token counts
        // as expired.
        long sixtyOneDaysAgo = System.currentTimeMillis() - 61L * 24 * 3600 * 1000;
        AccessToken.setCurrentAccessToken(new AccessToken("player@example.com", Set.of(), sixtyOneDaysAgo));
        call(CHECK);
        assertFalse(lastMessage().getBoolean("result"));
        call(GRAPH);
        assertFalse(lastMessage().getBoolean("result"));
        // Each call sends exactly one reply, so the expired token caused no extra login or
        // refresh.
        assertEquals(2, messages().size());
    }
}

/*
 * Tests Google sign-in through Credential Manager: login, check, button flow and logout, each
 * answering the gameobject and method it was called with. The setup clears
 * NativeGoogleCMSignIn.mGoogleCMSignInClass before each test, so every test builds a fresh sign-in
 * instance. The "account" command adds a device Google account. Without it, every flow fails with
 * "No credentials available". Login and check log an error and retry through SignUp when the
 * authorized-accounts request finds nothing; the button flow makes no such retry.
 */
package com.customer.googleSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Google sign-in through Credential Manager, its targets and its SignUp retry. */
public class GoogleCMSignInTest extends HostTest {
    private static final String LOGIN = "NativeGoogleCMSignIn._TAG_GoogleCMLogin {\"gameobject\":\"LoginRoot\",\"method\":\"OnLogin\",\"callback_id\":\"6\"}";
    private static final String CHECK = "NativeGoogleCMSignIn._TAG_GoogleCMLoginCheck {\"gameobject\":\"LoginRoot\",\"method\":\"OnCheck\"}";
    private static final String BUTTON = "NativeGoogleCMSignIn._TAG_GoogleCMLoginButtonFlow {\"gameobject\":\"LoginRoot\",\"method\":\"OnButton\"}";

    @Before
    public void newSignInClass() {
        NativeGoogleCMSignIn.mGoogleCMSignInClass = null;
    }

    /**
     * Returns the text before the first space of the last message, so "LoginRoot.OnLogin {...}"
     * gives "LoginRoot.OnLogin"; a message with no space makes indexOf return -1, and substring
     * then throws.
     */
    private static String target() {
        String last = messages().get(messages().size() - 1);
        return last.substring(0, last.indexOf(' '));
    }

    @Test
    public void loginCheckButtonFlowLogout() throws Exception {
        call("account com.google player@gmail.com");
        // the first login finds no authorized account, and its SignUp retry signs in
        call(LOGIN);
        assertEquals("LoginRoot.OnLogin", target());
        assertEquals("1", lastMessage().getString("result"));
        // The login payload is a Base64-encoded JSON object inside b64result; the check below
        // sends only the token.
        JSONObject login = new JSONObject(decode(lastMessage().getString("b64result")));
        assertEquals("player", login.getString("fullName"));
        String idToken = login.getString("googleIDToken");
        // This log shows the first, authorized-only request failed; the sign-in came from the
        // SignUp retry.
        assertTrue(logs("GoogleCMSignInClass").contains("getCredentialAsync Error"));

        call(CHECK);
        assertEquals("LoginRoot.OnCheck", target());
        assertEquals("1", lastMessage().getString("result"));
        // the check sends only the token, Base64 encoded; its payload names the same account
        String token = decode(lastMessage().getString("googleIDToken"));
        // Compares only the lengths of the middle dot-separated parts of the two tokens:
        // "a.bb.c".split gives ["a","bb","c"], and index 1 is "bb".
        assertEquals(idToken.split("\\.")[1].length(), token.split("\\.")[1].length());
        assertFalse(lastMessage().has("b64result"));

        call(BUTTON);
        assertEquals("LoginRoot.OnButton", target());
        assertEquals("1", lastMessage().getString("result"));

        // Counts the log entries before logout, so the assertion below can show that exactly one
        // new error follows.
        int errors = logs("GoogleCMSignInClass").size();
        call("NativeGoogleCMSignIn._TAG_GoogleCMLogout");
        call(CHECK);
        assertEquals("logged out: the authorized request fails first", errors + 1, logs("GoogleCMSignInClass").size());
    }

    @Test
    public void withoutAccountErrorsGoToTheCallersTarget() throws Exception {
        call(LOGIN);
        assertEquals("LoginRoot.OnLogin", target());
        assertEquals("0", lastMessage().getString("result"));
        assertEquals("No credentials available", lastMessage().getString("error"));
        assertTrue("retried through SignUp", logs("GoogleCMSignInClass").contains("SignUp getCredentialAsync Error"));
        call(CHECK);
        assertEquals("LoginRoot.OnCheck", target());
        assertEquals("0", lastMessage().getString("result"));
        int logged = logs("GoogleCMSignInClass").size();
        call(BUTTON);
        assertEquals("LoginRoot.OnButton", target());
        assertEquals("0", lastMessage().getString("result"));
        // Exactly one new log entry shows that the button flow failed once and made no SignUp
        // attempt.
        assertEquals("the button flow has no SignUp retry", logged + 1, logs("GoogleCMSignInClass").size());
    }
}

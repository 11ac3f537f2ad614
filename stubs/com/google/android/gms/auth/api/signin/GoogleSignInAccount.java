// Stand-in for a Google account signed in to this app: a device account (type com.google), its
// user id made from the account name, and an ID token (an unsigned JWT) valid for one hour.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private static final long LIFETIME_MS = 3600 * 1000;
    private final String email;
    private final String idToken;
    private final long issuedAt;

    GoogleSignInAccount(String email, String audience, long issuedAt) {
        this.email = email;
        this.issuedAt = issuedAt;
        this.idToken = idToken(email, audience, null, issuedAt);
    }

    /** The user id of a device account: digits made from its name. */
    public static String userId(String email) {
        return Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 1);
    }

    /** An ID token for the account, as an unsigned JWT (header.payload.). */
    public static String idToken(String email, String audience, String nonce, long issuedAt) {
        try {
            JSONObject payload = new JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                    .put("sub", userId(email)).put("email", email).put("name", displayName(email))
                    .put("iat", issuedAt / 1000).put("exp", (issuedAt + LIFETIME_MS) / 1000);
            if (nonce != null) {
                payload.put("nonce", nonce);
            }
            int flags = Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The part of the account name before '@'. */
    public static String displayName(String email) {
        return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
    }

    public String getId() {
        return userId(email);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName(email);
    }

    public String getGivenName() {
        return displayName(email);
    }

    public String getFamilyName() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= issuedAt + LIFETIME_MS;
    }
}

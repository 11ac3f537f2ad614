// Stand-in for the Google ID token credential: the account's id, display name and ID token (see
// GoogleSignInAccount), with no profile picture.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private final Bundle data;

    private GoogleIdTokenCredential(Bundle data) {
        this.data = data;
    }

    /** The credential that signs in the device account. */
    public static CustomCredential forAccount(String email, String audience, String nonce) {
        Bundle data = new Bundle();
        data.putString("id", email);
        data.putString("displayName", GoogleSignInAccount.displayName(email));
        data.putString("idToken", GoogleSignInAccount.idToken(email, audience, nonce, System.currentTimeMillis()));
        return new CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data.getString("idToken") == null) {
            throw new IllegalArgumentException("not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return data.getString("id");
    }

    public String getDisplayName() {
        return data.getString("displayName");
    }

    public String getIdToken() {
        return data.getString("idToken");
    }

    /**
     * This stub always gives null, unlike the library, which gives the account's picture Uri when
     * the credential carries one.
     */
    public Uri getProfilePictureUri() {
        return null;
    }

    public Bundle getData() {
        return data;
    }
}

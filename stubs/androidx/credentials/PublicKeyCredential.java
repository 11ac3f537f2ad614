// Stand-in for Credential Manager's passkey credential.
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {
    /**
     * Accepts empty or non-JSON text, which the library rejects.
     */
    public PublicKeyCredential(String authenticationResponseJson) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
        getData().putString("response", authenticationResponseJson);
    }

    public String getAuthenticationResponseJson() {
        return getData().getString("response");
    }
}

// Stand-in for Credential Manager's password credential.
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {
    /**
     * Accepts an empty password, which the library rejects.
     */
    public PasswordCredential(String id, String password) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
        getData().putString("id", id);
        getData().putString("password", password);
    }

    public String getId() {
        return getData().getString("id");
    }

    public String getPassword() {
        return getData().getString("password");
    }
}

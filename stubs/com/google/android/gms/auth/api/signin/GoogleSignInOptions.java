// Stand-in for Google Sign-In's options: the audience of the ID token asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String idTokenAudience;

    private GoogleSignInOptions(String idTokenAudience) {
        this.idTokenAudience = idTokenAudience;
    }

    public static class Builder {
        private String idTokenAudience;

        public Builder(GoogleSignInOptions options) {
            idTokenAudience = options.idTokenAudience;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenAudience = serverClientId;
            return this;
        }

        /**
         * This stub records nothing, unlike Google Sign-In, which adds the email scope to the
         * options.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenAudience);
        }
    }
}

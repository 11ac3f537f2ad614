// Stand-in for the Google ID option of Credential Manager.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private final Builder builder;

    private GetGoogleIdOption(Builder builder) {
        this.builder = builder;
    }

    public boolean filterByAuthorizedAccounts() {
        return builder.filterByAuthorizedAccounts;
    }

    public String getServerClientId() {
        return builder.serverClientId;
    }

    public String getNonce() {
        return builder.nonce;
    }

    public static class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private String serverClientId;
        private String nonce;

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            filterByAuthorizedAccounts = filter;
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * This stub drops the flag, unlike the library, whose option keeps it and signs in
         * automatically when a single saved account matches.
         */
        public Builder setAutoSelectEnabled(boolean autoSelect) {
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(this);
        }
    }
}

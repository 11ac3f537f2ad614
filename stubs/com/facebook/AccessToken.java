// Stand-in for Facebook's access token: the signed-in device account, its user id (made from the
// account name) and permissions, valid for 60 days.
package com.facebook;

import java.util.Set;
import java.util.UUID;

public class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static AccessToken current;
    private final String accountName;
    private final String userId;
    private final Set<String> permissions;
    private final long expires;

    public AccessToken(String accountName, Set<String> permissions, long issuedAt) {
        this.accountName = accountName;
        this.userId = Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes()).getMostSignificantBits() >>> 12);
        this.permissions = permissions;
        this.expires = issuedAt + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held only in this static field, so the token is gone once the process restarts; the real SDK
     * also stores it and restores it on the next launch.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}

// Replacement for AppsFlyer's deep-link result: FOUND with the launch intent's data URI, else
// NOT_FOUND.
package com.appsflyer.deeplink;

import android.net.Uri;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    public enum Error { TIMEOUT, NETWORK, HTTP_STATUS_CODE, UNEXPECTED, DEVELOPER_ERROR }

    private final DeepLink deepLink;

    public DeepLinkResult(Uri uri) {
        deepLink = uri == null ? null : new DeepLink(uri);
    }

    public Status getStatus() {
        return deepLink == null ? Status.NOT_FOUND : Status.FOUND;
    }

    public Error getError() {
        return null;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}

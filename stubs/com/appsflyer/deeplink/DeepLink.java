// Replacement for AppsFlyer's deep link: the values of the link that launched the app (its
// address and query parameters), rendered as JSON.
package com.appsflyer.deeplink;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink {
    private final JSONObject values = new JSONObject();

    DeepLink(Uri uri) {
        try {
            values.put("link", uri.toString());
            for (String name : uri.getQueryParameterNames()) {
                values.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

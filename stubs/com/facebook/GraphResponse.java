// Stand-in for a Facebook Graph response.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final FacebookException error;

    GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /**
     * The real GraphResponse gives a FacebookRequestError here, not a FacebookException.
     */
    public FacebookException getError() {
        return error;
    }
}

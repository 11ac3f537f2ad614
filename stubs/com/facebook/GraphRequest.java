// Stand-in for a Facebook Graph request: the /me object is built from the signed-in account, with
// the fields asked for (id, name, email; "id,name" when none are asked), and delivered on the main
// looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = me();
            callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse me() {
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, new FacebookException("An active access token must be used"));
        }
        String fields = parameters.getString("fields");
        JSONObject me = new JSONObject();
        try {
            for (String field : (fields == null || fields.isEmpty() ? "id,name" : fields).split(",")) {
                String name = token.getAccountName();
                switch (field.trim()) {
                    case "id":
                        me.put("id", token.getUserId());
                        break;
                    case "name":
                        me.put("name", name.contains("@") ? name.substring(0, name.indexOf('@')) : name);
                        break;
                    case "email":
                        if (name.contains("@") && token.getPermissions().contains("email")) {
                            me.put("email", name);
                        }
                        break;
                    // Unknown field names are skipped here, whereas the Graph API answers an error
                    // for a field that does not exist.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}

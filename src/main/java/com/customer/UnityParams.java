package com.customer;

import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON parameters of a call from Unity, or of a message back to it. Text that is not a JSON
 * object parses to empty params, so every getter then answers as for a missing key.
 */
public class UnityParams {
    private final JSONObject json;

    private UnityParams(JSONObject json) {
        this.json = json;
    }

    public UnityParams(Map<String, Serializable> params) {
        this(new JSONObject());
        try {
            for (Map.Entry<String, Serializable> entry : params.entrySet()) {
                // A null value stays in the message as JSON null, so Unity still finds the key.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (JSONException e) {
            CommonFunc.LogD("UnityParams", "bad value:" + e);
        }
    }

    public static UnityParams parse(String paramString) {
        try {
            return new UnityParams(new JSONObject(paramString));
        } catch (JSONException | NullPointerException e) {
            return new UnityParams(new JSONObject());
        }
    }

    /**
     * The value's text, e.g. a nested object as its JSON text; null when the key is missing or
     * JSON null.
     */
    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * A number, or a string that holds one; 0 when the key is missing or not a number.
     */
    public double getDouble(String key) {
        return json.optDouble(key, 0);
    }

    public boolean hasString(String key) {
        return json.opt(key) instanceof String;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public String toStringBase64() {
        return Base64.encodeToString(toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

/*
 * Collects named Serializable values for one Unity game object and method, then delivers them
 * through UnityReflection.SendMessage. The put methods return the same instance, so calls can be
 * chained. send or sendB64 then turns the map into a UnityParams string, plain or Base64, and
 * sends it. If the native library is not loaded, the message is logged and dropped.
 */
package com.customer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// simple class used to send a plain message to Unity with params
public class UnityMessage {
    static final String TAG = "UnityMessage";

    public UnityMessage(String gameObjectName, String methodName) {
        this.gameObjectName = gameObjectName;
        this.methodName = methodName;
    }

    /**
     * Stores into a HashMap, so putting a key again replaces its earlier value.
     */
    public UnityMessage put(String key, Serializable value) {
        params.put(key, value);
        return this;
    }

    public UnityMessage putCancelled() {
        // The true literal is autoboxed to Boolean, which is Serializable, so it fits the map's
        // value type.
        put("cancelled", true);
        return this;
    }

    public UnityMessage putID(String id) {
        put("id", id);
        return this;
    }

    public UnityMessage putError(String error) {
        put("error", error);
        return this;
    }

    /**
     * Unlike putError, this sets the error and sends the message at once.
     */
    public void sendError(String error) {
        put("error", error);
        send();
    }

    // send the message to Unity
    public void send() {
        String fullParams = new UnityParams(params).toString();
        CommonFunc.LogD(TAG, "sending to Unity " + methodName + "(" + fullParams + ")");
        try {
            //Native bridge to launch Unity method on library
            UnityReflection.SendMessage(gameObjectName, methodName, fullParams);
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError means the native side is not loaded, so the message is dropped
            // here rather than queued or rethrown.
            CommonFunc.LogD(TAG, "message not send, Unity not initialized");
        }
    }

    public void sendB64()
    {
        // Same path as send, except that the parameters are encoded with toStringBase64.
        String fullParams = new UnityParams(params).toStringBase64();
        CommonFunc.LogD(TAG, "sending to Unity " + methodName + "(" + fullParams + ")");
        try {
            //Native bridge to launch Unity method on library
            UnityReflection.SendMessage(gameObjectName, methodName, fullParams);
        } catch (UnsatisfiedLinkError e)
        {
            CommonFunc.LogD(TAG, "message not send, Unity not initialized");
        }
    }

    private String gameObjectName;
    private String methodName;

    private Map<String, Serializable> params = new HashMap<>();

    /**
     * Copies callback_id and notify from the incoming params, each only when hasString reports it,
     * and copies no other key.
     */
    public static UnityMessage createWithCallbackFromParams(String gameObjectName, String methodName, UnityParams params) {
        UnityMessage message = new UnityMessage(gameObjectName, methodName);
        if (params.hasString("callback_id")) {
            message.put("callback_id", params.getString("callback_id"));
        }
        if (params.hasString("notify")) {
            message.put("notify", params.getString("notify"));
        }
        return message;
    }
}

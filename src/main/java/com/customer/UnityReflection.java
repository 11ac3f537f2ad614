package com.customer;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;

/**
 * Reaches the Unity engine's com.unity3d.player.UnityPlayer by reflection, so this library needs
 * no compile-time link to the engine.
 */
public class UnityReflection {
    private static final String TAG = "UnityReflection";
    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    /**
     * UnityPlayer.currentActivity, or null when the engine is not there.
     */
    public static Activity GetUnityActivity() {
        try {
            return (Activity) Class.forName(UNITY_PLAYER).getField("currentActivity").get(null);
        } catch (ReflectiveOperationException e) {
            CommonFunc.LogD(TAG, "GetUnityActivity ex:" + e);
            return null;
        }
    }

    /**
     * Calls UnityPlayer.UnitySendMessage. An UnsatisfiedLinkError from an engine whose native
     * side is not loaded reaches the caller.
     */
    public static void SendMessage(String gameObject, String method, String params) {
        try {
            Class.forName(UNITY_PLAYER)
                    .getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, gameObject, method, params);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof UnsatisfiedLinkError) {
                throw (UnsatisfiedLinkError) e.getCause();
            }
            CommonFunc.LogD(TAG, "SendMessage ex:" + e.getCause());
        } catch (ReflectiveOperationException e) {
            CommonFunc.LogD(TAG, "SendMessage ex:" + e);
        }
    }
}

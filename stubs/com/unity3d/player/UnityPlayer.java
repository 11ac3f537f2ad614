// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): the game's current
// activity, and UnitySendMessage, which prints each message as it reaches the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("  -> game " + gameObject + "." + method + " " + message);
        Log.i("UnitySendMessage", gameObject + "." + method + " " + message);
    }
}

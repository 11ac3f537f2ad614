/*
 * Exposes static calls that report whether rating is enabled, read once from a string resource,
 * and open the in-app review prompt on the activity returned by UnityReflection.
 */
package com.customer.rate;

import android.app.Activity;

import com.customer.CommonFunc;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

public enum NativeRate {
    INSTANCE;

    public static boolean bDebug = true;
    private static String TAG = "NativeRate";
    /**
     * Set when the class loads, so UnityPlayer.currentActivity must already exist; only the exact
     * text true enables rating.
     */
    public static final boolean isUseRating = UnityPlayer.currentActivity.getString(R.string.slotRateTrigger).equals("true");

    public static boolean _TAG_PopRate()
    {
        CommonFunc.LogD(TAG, "_TAG_PopRate");

        {
            // Returns true once the request starts, since the review flow runs asynchronously.
            new SlotRating(getUnityActivity()).ShowAppRatingPop();
            return true;
        }
    }

    public static boolean _TAG_GetIsUseRating()
    {
        if(isUseRating)
        {
            CommonFunc.LogD(TAG, "_TAG_GetIsUseRating()");
            return true;
        }
        else
            return false;
    }

    public static Activity getUnityActivity() {
        return com.customer.UnityReflection.GetUnityActivity();
    }

}

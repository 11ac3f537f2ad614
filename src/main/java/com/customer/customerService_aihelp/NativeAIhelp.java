/*
 * Static customer-service entry points for Unity. Each one works only when the string resource
 * customerServiceEngine equals "AIHELP", a check made once at class load; otherwise it does
 * nothing and, where it returns a value, returns false. _TAG_AihelpSet creates the single shared
 * Cs_aihelp, and _TAG_AihelpInit stores the Unity params, creating that instance first if needed.
 * The show, update and push-token calls pass the "fields" or "token" value to the instance and
 * report whether a call was made.
 */
package com.customer.customerService_aihelp;

import android.app.Activity;

import com.customer.CommonFunc;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public enum NativeAIhelp
{
    INSTANCE;
    /**
     * Starts as true and is replaced by CommonFunc.getDebugMode each time _TAG_AihelpSet runs.
     */
    public static boolean bDebug = true;
    private static String TAG = "NativeAIhelp";

    public static Cs_aihelp mCustomerService = null;
    /**
     * This runs during static initialization, so UnityPlayer.currentActivity must already be set
     * when this class is first used.
     */
    final private static String csEngine = UnityPlayer.currentActivity.getString(R.string.customerServiceEngine);
    private static boolean isUseAihelp = csEngine.equals("AIHELP");

    public static void _TAG_AihelpSet()
    {
        //获取debug模式
        if(isUseAihelp) {
            CommonFunc.LogD(TAG, "_TAG_AihelpSet");
            bDebug = CommonFunc.getDebugMode();
            Cs_aihelp.Cs_aihelpSet(bDebug);
            if (mCustomerService == null) {
                mCustomerService = new Cs_aihelp(getUnityActivity());
            }
        }
    }

    public static void _TAG_AihelpInit(String para) {
        if(isUseAihelp) {
            CommonFunc.LogD(TAG, "_TAG_AihelpInit");
            UnityParams params = UnityParams.parse(para);
            // The instance is created here if set was skipped. Its SDK init starts before the
            // params are stored below, and Cs_aihelp sends the init notice only if the params are
            // present when its callback runs.
            if (mCustomerService == null) {
                CommonFunc.LogD(TAG, "mCustomerService null");
                _TAG_AihelpSet();
            }
            // Cs_aihelp keeps only the first params it receives, so calling this again does not
            // change the routing.
            Cs_aihelp.Cs_aihelpUnityParamsSet(params);
        }
    }


    public static boolean _TAG_ShowCustomerService(String para) {
        if(isUseAihelp) {
            CommonFunc.LogD(TAG, "_TAG_ShowCustomerService(" + para + ")");
            UnityParams params = UnityParams.parse(para);
            if (mCustomerService != null) {
                try {
                    // Returns true even when nothing is shown, for example while init is pending
                    // or when no uid is given; it returns false only on a JSONException or a
                    // missing instance.
                    mCustomerService.showCustomerService(params.getString("fields"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean _TAG_UpdateUserInfo(String para) {
        if(isUseAihelp) {
            CommonFunc.LogD(TAG, "_TAG_UpdateUserInfo(" + para + ")");
            UnityParams params = UnityParams.parse(para);
            if (mCustomerService != null) {
                try {
                    // The show-type result is dropped; true only means the update ran without a
                    // JSONException.
                    mCustomerService.updateUserInfo(params.getString("fields"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean _TAG_CsPushTokenSet(String para)
    {
        if(isUseAihelp) {
            CommonFunc.LogD(TAG, "_TAG_CsPushTokenSet(" + para + ")");
            UnityParams params = UnityParams.parse(para);
            if (mCustomerService != null) {
                // True means the token was handed on, not that it reached the SDK; Cs_aihelp may
                // hold it until init has finished and a uid exists.
                mCustomerService.csPushTokenSet(params.getString("token"));
                return true;
            }
        }
        return false;
    }

    public static boolean _TAG_GetIsUseAihelp(){
        if(isUseAihelp) {
            CommonFunc.LogD(TAG, "_TAG_GetIsUseAihelp()");
            return true;
        }
        return false;
    }

    public static Activity getUnityActivity()
    {
        return UnityReflection.GetUnityActivity();
    }
}

/*
 * Static entry points that create one shared GoogleCMSignInClass on first use, bound to the Unity
 * activity, and then forward every call to it. Each of the three login entries hands the raw Unity
 * parameter string to its own setter and sets the check flag before starting sign-in. The check
 * flag is true only in the check entry. Logout only forwards to googleSignOut. The instance is
 * kept in a public static field, so calls made later reuse the same object and its stored
 * parameters.
 */
package com.customer.googleSignIn;

import android.app.Activity;

import com.customer.CommonFunc;
import com.customer.UnityReflection;

/**
 * ```
 *     Google 账号Plus认证相关API
 * ```
 */
public enum  NativeGoogleCMSignIn {
    INSTANCE;

    private static String TAG = "NativeGoogleSignIn";

    public static GoogleCMSignInClass mGoogleCMSignInClass = null;

    public static Activity mActivity = null;

    public static boolean bDebug = false;

    /**
     * ```
     *     检测授权是否存在或过期 ？
     * ```
     * @param unity_params_back
     */
    public static void _TAG_GoogleCMLoginCheck(String unity_params_back) {
        CommonFunc.LogD(TAG,"_TAG_GoogleCMLoginCheck(" + unity_params_back + ")");

        // Whichever entry runs first creates the instance with the Unity activity. Every later
        // call reuses it and ignores the activity current at that time.
        if (mGoogleCMSignInClass == null) {
            mGoogleCMSignInClass = new GoogleCMSignInClass(getUnityActivity());
        }

        mGoogleCMSignInClass.unity_params_Check_Set(unity_params_back);

        // Passing true is what sets this entry apart from _TAG_GoogleCMLogin, which stores its
        // parameters through a different setter and passes false.
        mGoogleCMSignInClass.isCheckSet(true);

        mGoogleCMSignInClass.startSignIn();
    }


    /**
     * ```
     *     授权登录
     * ```
     * @param unity_params_back
     */
    public static void _TAG_GoogleCMLogin(String unity_params_back) {
        CommonFunc.LogD(TAG,"_TAG_GoogleCMLogin(" + unity_params_back + ")");

        if (mGoogleCMSignInClass == null) {
            mGoogleCMSignInClass = new GoogleCMSignInClass(getUnityActivity());
        }
        mGoogleCMSignInClass.unity_paramsSet(unity_params_back);

        mGoogleCMSignInClass.isCheckSet(false);

        mGoogleCMSignInClass.startSignIn();
    }

    /**
     * ```
     *     授权登录
     * ```
     * @param unity_params_back 登录参数
     */
    public static void _TAG_GoogleCMLoginButtonFlow(final String unity_params_back) {
        CommonFunc.LogD(TAG, "_TAG_GoogleCMLoginButtonFlow(" + unity_params_back + ")");

        if (mGoogleCMSignInClass == null) {
            mGoogleCMSignInClass = new GoogleCMSignInClass(getUnityActivity());
        }
        // The button flow keeps its parameters through its own setter and starts with
        // buttonFlowStartSignIn instead of startSignIn, though it passes the same false flag as
        // the plain login.
        mGoogleCMSignInClass.unity_params_buttonFlow_Set(unity_params_back);

        mGoogleCMSignInClass.isCheckSet(false);

        mGoogleCMSignInClass.buttonFlowStartSignIn();
    }


    /**
     * ```
     *     登出
     * ```
     */
    public static void _TAG_GoogleCMLogout() {
        CommonFunc.LogD(TAG,"_TAG_GoogleCMLogout");

        if (mGoogleCMSignInClass == null) {
            mGoogleCMSignInClass = new GoogleCMSignInClass(getUnityActivity());
        }

        mGoogleCMSignInClass.googleSignOut();
    }

    public static Activity getUnityActivity() {
        return UnityReflection.GetUnityActivity();
    }

    /**
     * Returns mActivity when it is set, and otherwise looks up the Unity activity each time it is
     * called.
     */
    private static Activity getMyActivity()
    {
        if (mActivity == null) {
            return getUnityActivity();
        } else {
            return mActivity;
        }
    }

}

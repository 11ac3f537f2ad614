/*
 * Bridges Unity calls to Google Sign-In. The login call launches GoogleSignInActivity with the raw
 * parameter string and replies to nothing itself. The check and profile calls read the last
 * signed-in account at once and reply through a UnityMessage aimed at the parsed "gameobject" and
 * "method" fields. The static client and activity are shared with GoogleSignInActivity, which sets
 * them in onCreate and clears them in onDestroy. Logout uses that client while it exists and
 * otherwise builds a short-lived one with the same options.
 */
package com.customer.googleSignIn;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.safedk.android.utils.Logger;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ```
 *     Google 账号认证相关API
 * ```
 */
public enum  NativeGoogleSignIn {
    INSTANCE;

    private static String TAG = "NativeGoogleSignIn";

    /**
     * Assigned by GoogleSignInActivity.onCreate and cleared by its onDestroy, so it is null unless
     * that activity is alive.
     */
    public static GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Besides GoogleSignInActivity.onDestroy, the fallback branch of _TAG_GoogleLogout also resets
     * this to null.
     */
    public static Activity mActivity = null;

    public static boolean bDebug = false;

    /**
     * ```
     *     检测授权是否存在或过期
     * ```
     * @param unity_params_back
     */
    public static void _TAG_GoogleLoginCheck(String unity_params_back) {
        CommonFunc.LogD(TAG,"_TAG_GoogleLoginCheck(" + unity_params_back + ")");

        UnityParams unity_params = UnityParams.parse(unity_params_back);

        // The reply goes to the Unity object and method named in the parameters and carries the
        // parsed parameters along.
        UnityMessage message = UnityMessage.createWithCallbackFromParams(
                unity_params.getString("gameobject"),
                unity_params.getString("method"),
                unity_params);

        // Because of the extra non-null id check, an account that is unexpired but has no id is
        // reported here as false. The profile call would still accept it.
        GoogleSignInAccount alreadyLoggedAccount = GoogleSignIn.getLastSignedInAccount(getMyActivity());
        // A missing or expired account reports false. The values are sent as plain fields, not as
        // "b64result".
        if (alreadyLoggedAccount != null && alreadyLoggedAccount.getId() != null && !alreadyLoggedAccount.isExpired()) {
            message.put("result", true);
            message.put("userIdentifier", alreadyLoggedAccount.getId());
            message.put("googleIDToken", alreadyLoggedAccount.getIdToken());
        } else {
            message.put("result", false);
            message.put("userIdentifier", null);
            message.put("googleIDToken", null);
        }
        message.send();
    }

    /**
     * ```
     *     授权登录
     * ```
     * @param unity_params_back
     */
    public static void _TAG_GoogleLogin(String unity_params_back) {
        CommonFunc.LogD(TAG,"_TAG_GoogleLogin(" + unity_params_back + ")");

        // The raw parameter string goes through unparsed. GoogleSignInActivity parses it and sends
        // the Unity reply itself, either at once for a valid cached account or after the sign-in
        // UI.
        Intent newIntent = new Intent(getUnityActivity(), GoogleSignInActivity.class);
        newIntent.putExtra(GoogleSignInActivity.LOGIN_PARAMS, unity_params_back);
        // The Unity activity launches the sign-in activity even when mActivity is set.
        safedkStartActivity(getUnityActivity(), newIntent);
    }

    /**
     * ```
     *     登出
     * ```
     */
    public static void _TAG_GoogleLogout() {
        // A client exists here only while GoogleSignInActivity is alive or between the two
        // assignments below.
        if (mGoogleSignInClient != null) {
            CommonFunc.LogD(TAG,"_TAG_GoogleLogout");
            mGoogleSignInClient.signOut();
        } else {
            CommonFunc.LogD(TAG,"_TAG_GoogleLogout mGoogleSignInClient is null");

            String server_client_id = UnityPlayer.currentActivity.getString(R.string.server_client_id);
            CommonFunc.LogD(TAG, "server_client_id:" + server_client_id);

            // These options match the ones GoogleSignInActivity.onCreate builds: an ID token for
            // the server_client_id string resource, plus email.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(server_client_id)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getMyActivity(), signInOptions);

            // signOut returns a Task that nothing here waits on. The client reference is dropped
            // right afterwards.
            mGoogleSignInClient.signOut();
            // Clearing mActivity, as GoogleSignInActivity.onDestroy does, sends getMyActivity back
            // to the Unity activity.
            mGoogleSignInClient = null;
            mActivity = null;
        }
    }

    /**
     * ```
     *     获取玩家信息
     * ```
     * @param unity_params_back
     */
    public static void _TAG_GoogleProfileGet(final String unity_params_back) {
        CommonFunc.LogD(TAG,"_TAG_GoogleProfileGet(" + unity_params_back + ")");

        UnityParams unity_params = UnityParams.parse(unity_params_back);

        UnityMessage message = UnityMessage.createWithCallbackFromParams(
                unity_params.getString("gameobject"),
                unity_params.getString("method"),
                unity_params);

        GoogleSignInAccount alreadyLoggedAccount = GoogleSignIn.getLastSignedInAccount(getMyActivity());
        // Unlike the check call, this one does not require a non-null id. The whole reply is JSON
        // in the form {"result":true,"userIdentifier":…,"profile":{…}}, encoded as UTF-8 and then
        // as single-line Base64 (NO_WRAP) under "b64result".
        if (alreadyLoggedAccount != null && !alreadyLoggedAccount.isExpired()) {
            try {
                JSONObject profileJson = new JSONObject();
                profileJson.put("fullName", alreadyLoggedAccount.getDisplayName());
                profileJson.put("googleIDToken", alreadyLoggedAccount.getIdToken());
                profileJson.put("email", alreadyLoggedAccount.getEmail());
                profileJson.put("photoUrl", alreadyLoggedAccount.getPhotoUrl());

                JSONObject json = new JSONObject();
                json.put("result", true);
                json.put("userIdentifier",  alreadyLoggedAccount.getId());
                json.put("profile", profileJson);
                message.put("b64result", Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                message.send();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A missing or expired account gets just "result" set to false, with no "b64result"
            // and no null identifier fields.
            message.put("result", false);
            message.send();
        }
    }

    public static Activity getUnityActivity() {
        return UnityReflection.GetUnityActivity();
    }

    private static Activity getMyActivity()
    {
        // mActivity is the GoogleSignInActivity recorded in its onCreate and cleared in its
        // onDestroy. While it is null, the Unity activity is used as the context.
        if (mActivity == null) {
            return getUnityActivity();
        } else {
            return mActivity;
        }
    }

    // SafeDK wrapper: logs the call and skips a null intent
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}

/*
 * Static entry points that take a JSON request string, parse it into UnityParams and answer
 * through a UnityMessage addressed to the request's gameobject and method. Login check and logout
 * reply at once from the current AccessToken state. Login hands the raw JSON to
 * FBUnityLoginActivity, which sends the reply itself. The Graph API call replies later from an
 * asynchronous /me request. The methods are all static, so INSTANCE holds no state.
 */
package com.customer.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.safedk.android.utils.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public enum NativeFB {
  INSTANCE;

  public static boolean bDebug = true;

  private static String TAG = "NativeFB";

  public static void _TAG_FBLoginCheck(String jsonString) {
    CommonFunc.LogD(TAG,"_TAG_FBLoginCheck(" + jsonString + ")");
    UnityParams up_LoginCheckParams = UnityParams.parse(jsonString);
    final UnityMessage unityMessage = UnityMessage.createWithCallbackFromParams(up_LoginCheckParams.getString("gameobject"), up_LoginCheckParams.getString("method"), up_LoginCheckParams);
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // A missing or expired token counts as logged out; fbID is added only for a live token.
    if (accessToken == null || accessToken.isExpired()) {
      unityMessage.put("result", false);
    }
    else {
      unityMessage.put("result", true);
      unityMessage.put("fbID", accessToken.getUserId());
    }
    unityMessage.send();
  }

  public static void _TAG_FBLogin(String jsonString) {
    CommonFunc.LogD(TAG,"_TAG_FBLogin(" + jsonString + ")");
    // No reply is sent here; the login activity builds it from the same JSON, using READ
    // permissions.
    Intent intent = new Intent(getUnityActivity(), FBUnityLoginActivity.class);
    intent.putExtra(FBUnityLoginActivity.LOGIN_PARAMS, jsonString);
    intent.putExtra(FBUnityLoginActivity.LOGIN_TYPE, FBUnityLoginActivity.LoginType.READ);
    safedkStartActivity(getUnityActivity(), intent);
  }

  public static void _TAG_FBLogout(String jsonString) {
    CommonFunc.LogD(TAG,"_TAG_FBLogout(" + jsonString + ")");
    // The reply reports true unconditionally once logOut returns.
    LoginManager.getInstance().logOut();
    UnityParams up_LogoutParams = UnityParams.parse(jsonString);
    final UnityMessage unityMessage = UnityMessage.createWithCallbackFromParams(up_LogoutParams.getString("gameobject"), up_LogoutParams.getString("method"), up_LogoutParams);
    unityMessage.put("result", true);
    unityMessage.send();
  }

  public static void _TAG_GraphAPI(String jsonString) {
    CommonFunc.LogD(TAG,"_TAG_GraphAPI(" + jsonString + ")");
    UnityParams up_GraphAPIParams = UnityParams.parse(jsonString);
    final UnityMessage unityMessage = UnityMessage.createWithCallbackFromParams(up_GraphAPIParams.getString("gameobject"), up_GraphAPIParams.getString("method"), up_GraphAPIParams);
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // Without a live token the reply is sent at once with result false and no request is made.
    if (accessToken == null || accessToken.isExpired()) {
      unityMessage.put("result", false);
      unityMessage.send();
    } else {
      GraphRequest request = GraphRequest.newMeRequest(
        accessToken,
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(
            JSONObject object,
            GraphResponse response) {
            // Only a response with a JSON object and no error produces a reply; other outcomes
            // send nothing to the caller.
            if (response != null && object != null) {
              if (response.getError() == null) {
                JSONObject data = new JSONObject();
                try {
                  data.put("result", true);
                  data.put("object", object.toString());
                  // The reply wraps {"result":true,"object":"<the /me JSON as a string>"} and
                  // Base64-encodes its UTF-8 bytes with NO_WRAP, so the nested JSON travels as one
                  // plain token without line breaks.
                  String str = Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                  unityMessage.put("b64result", str);
                  unityMessage.send();
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        });
      Bundle parameters = new Bundle();
      // fields is passed straight to the Graph request, e.g. "id,name" limits the /me object to
      // those fields.
      parameters.putString("fields", up_GraphAPIParams.getString("fields"));
      request.setParameters(parameters);
      request.executeAsync();
    }
  }

  public static Activity getUnityActivity() {
    return UnityReflection.GetUnityActivity();
  }

  public static void safedkStartActivity(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    // A null intent returns quietly after logging; otherwise the given activity starts it.
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}

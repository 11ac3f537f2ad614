/*
 * Runs one Facebook login for a JSON request passed in the intent and reports the outcome back as
 * a UnityMessage. onCreate parses the params and builds a reply addressed to their gameobject and
 * method. It registers a callback on the inherited CallbackManager before starting the login, so
 * the result forwarded by BaseActivity reaches it. The reply carries result plus fbID on success,
 * a cancelled marker, or the error message, and the activity then finishes.
 */
package com.customer.fb;

import android.os.Bundle;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FBUnityLoginActivity extends BaseActivity {
  public static final String LOGIN_PARAMS = "login_params";

  private static String TAG ="FBUnityLoginActivity";

  public static final String LOGIN_TYPE = "login_type";

  public enum LoginType {
    READ,
    PUBLISH,
    TV_READ,
    TV_PUBLISH
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The intent must carry LOGIN_TYPE: a null value here makes the switch below throw.
    LoginType loginType = (LoginType) this.getIntent().getSerializableExtra(LOGIN_TYPE);
    String jsonSubString = this.getIntent().getStringExtra(LOGIN_PARAMS);
    UnityParams up_LoginParams = UnityParams.parse(jsonSubString);
    final UnityMessage unityMessage = UnityMessage.createWithCallbackFromParams(up_LoginParams.getString("gameobject"), up_LoginParams.getString("method"), up_LoginParams);
    LoginManager.getInstance().registerCallback(this.mCallbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            unityMessage.put("result", true);
            unityMessage.put("fbID", loginResult.getAccessToken().getUserId());
            unityMessage.send();
          }

          @Override
          public void onCancel() {
            unityMessage.put("result", false);
            unityMessage.putCancelled();
            unityMessage.send();
          }

          @Override
          public void onError(FacebookException exception) {
            CommonFunc.LogD(TAG, "Error occurred, " + exception);
            unityMessage.put("result", false);
            unityMessage.putError(exception.getMessage());
            unityMessage.send();
          }
        });
    String scope = up_LoginParams.getString("scope");
    // Only READ and PUBLISH start a login; TV_READ and TV_PUBLISH match no case.
    switch (loginType) {
      case READ:
        login(scope, this, false);
        break;
      case PUBLISH:
        login(scope, this, true);
        break;
    }
  }

  public CallbackManager getCallbackManager() {
    return this.mCallbackManager;
  }

  /**
   * True asks for publish permissions, false for read permissions.
   */
  private static void login(final String scope, FBUnityLoginActivity activity, final boolean publish) {
    List<String> permissionList = null;

    if (scope != null) {
      // Scope is split on commas without trimming, so "email,public_profile" gives two permissions
      // but "email, public_profile" keeps a leading space on the second; a null scope passes a
      // null list.
      permissionList = new ArrayList<>(Arrays.asList(scope.split(",")));
    }

    if (publish) {
      LoginManager.getInstance().logInWithPublishPermissions(
          activity,
          permissionList);
    } else {
      LoginManager.getInstance().logInWithReadPermissions(
          activity,
          permissionList);
    }
  }
}

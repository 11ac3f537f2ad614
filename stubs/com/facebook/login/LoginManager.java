// Stand-in for Facebook's login manager: login starts the stand-in login screen for result, and
// its answer reaches the registered callback as success (the account's access token), cancel or
// error. logOut clears the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("account") == null) {
                callback.onError(new FacebookException("login failed with result " + resultCode));
            } else {
                ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
                // The permissions are the ones the login call asked for, carried through the
                // picker's intent, so each one counts as granted; in real login the user can
                // decline some.
                AccessToken token = new AccessToken(data.getStringExtra("account"),
                        new HashSet<>(permissions == null ? new ArrayList<>() : permissions), System.currentTimeMillis());
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, LoginPickerActivity.class);
        if (permissions != null) {
            intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Only the current token is cleared here; the real logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

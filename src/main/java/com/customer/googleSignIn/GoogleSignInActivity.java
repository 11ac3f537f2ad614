package com.customer.googleSignIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.unity3d.player.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the interactive Google sign-in. NativeGoogleSignIn._TAG_GoogleLogin starts it and passes
 * the Unity callback parameters under LOGIN_PARAMS. The activity sends one result to Unity and
 * then finishes.
 */
public class GoogleSignInActivity extends Activity {
    private static final String TAG = "GoogleSignInActivity";

    public static final String LOGIN_PARAMS = "login_params";

    /**
     * This field is static, so a second launch replaces the parameters of the first. The result
     * goes to whichever callback was parsed last.
     */
    private static UnityParams unity_params = null;

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    // GoogleSignInClient instance
    private static GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonFunc.LogD(TAG, "onCreate");

        Intent intent = getIntent();
        // This must be parsed here because onStart runs after onCreate and reads "gameobject" and
        // "method" from it.
        unity_params = UnityParams.parse(intent.getStringExtra(LOGIN_PARAMS));

        String server_client_id = this.getString(R.string.server_client_id);
        CommonFunc.LogD(TAG, "server_client_id:" + server_client_id);

        // Configure sign-in to request the user's basic profile like name and email
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by signInOptions.
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        // Publishes this client and activity so NativeGoogleSignIn can reuse them for logout and
        // account lookups until onDestroy. While mActivity is set, NativeGoogleSignIn.getMyActivity
        // prefers it over the Unity activity.
        NativeGoogleSignIn.mGoogleSignInClient = mGoogleSignInClient;
        NativeGoogleSignIn.mActivity = this;

    }

    // Once finished, this activity and its client are no longer used for logout or account lookups.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (NativeGoogleSignIn.mActivity == this) {
            NativeGoogleSignIn.mGoogleSignInClient = null;
            NativeGoogleSignIn.mActivity = null;
        }
    }

    // onStart(): checks if the user is already signed-in
    @Override
    public void onStart() {
        super.onStart();
        CommonFunc.LogD(TAG, "onStart");
        // Check for existing Google Sign In account, if the user is already signed in the GoogleSignInAccount will be non-null.
        GoogleSignInAccount alreadyLoggedAccount = GoogleSignIn.getLastSignedInAccount(this);

        // Reuse a valid account, otherwise call signIn with Google Intent
        if (alreadyLoggedAccount != null && !alreadyLoggedAccount.isExpired()) {
            // A cached account whose token has not expired is reported without showing any UI. A
            // missing or expired account goes to the interactive flow instead.
            UnityMessage message = UnityMessage.createWithCallbackFromParams(
                unity_params.getString("gameobject"),
                unity_params.getString("method"),
                unity_params);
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
                // The nested JSON reaches Unity as one base64 string of its UTF-8 bytes. Every 3
                // bytes become 4 characters, so 300 bytes turn into 400. NO_WRAP keeps that string
                // free of line breaks.
                message.put("b64result", Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                message.send();
            } catch (JSONException e) {
                // On a JSONException nothing is sent, so the Unity callback never fires, but
                // finish still runs.
                e.printStackTrace();
            }
            finish();
        } else {
            signIn();
        }
    }

    // Sign-in into the Google
    private void signIn() {
        CommonFunc.LogD(TAG, "signIn");
        // Now call signIn with Google Intent
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // A null intent is skipped, so no result arrives and this activity stays open without a
        // callback.
        safedkStartActivityForResult(this, signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonFunc.LogD(TAG, "onActivityResult requestCode::" + requestCode + "  " + "resultCode::"  + resultCode);

        // Any other request code finishes the activity without sending a callback.
        if (requestCode == RC_SIGN_IN) {
            // When the request code is equal to RC_SIGN_IN, the task returned from GoogleSignInApi contains the sign in result and account
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
        finish();
    }

    // The Task returned from this call is always completed, no need to attach a listener.
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        CommonFunc.LogD(TAG, "handleSignInResult");

        String signErr = null;
        GoogleSignInAccount account = null;

        UnityMessage message = UnityMessage.createWithCallbackFromParams(
                unity_params.getString("gameobject"),
                unity_params.getString("method"),
                unity_params);

        try {
            // A failed or cancelled sign-in is thrown here as an ApiException and is reported in
            // the failure branch below.
            account = completedTask.getResult(ApiException.class);
            // Signed in successfully, send the profile to Unity.
            if (account != null) {
                CommonFunc.LogD(TAG, "handleSignInResult  Id::" + account.getId());
                CommonFunc.LogD(TAG, "handleSignInResult  Name::" + account.getDisplayName());
                CommonFunc.LogD(TAG, "handleSignInResult  GivenName::" + account.getGivenName());
                CommonFunc.LogD(TAG, "handleSignInResult  FamilyName::" + account.getFamilyName());
                CommonFunc.LogD(TAG, "handleSignInResult  Email::" + account.getEmail());
                // Only whether the ID token is present is logged, never its value.
                CommonFunc.LogD(TAG, "handleSignInResult  idtoken::" + (account.getIdToken() != null ? "<present>" : null));
                CommonFunc.LogD(TAG, "handleSignInResult  photoUrl::" + account.getPhotoUrl());

                try {
                    JSONObject profileJson = new JSONObject();
                    profileJson.put("fullName", account.getDisplayName());
                    profileJson.put("googleIDToken", account.getIdToken());
                    profileJson.put("email", account.getEmail());
                    profileJson.put("photoUrl", account.getPhotoUrl());

                    JSONObject json = new JSONObject();
                    json.put("result", true);
                    json.put("userIdentifier",  account.getId());
                    json.put("profile", profileJson);
                    // The payload has the same shape as the cached-account path in onStart, so
                    // Unity parses both the same way.
                    message.put("b64result", Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    message.send();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns before the failure report. A JSONException above also ends here, so no
                // message is sent for it.
                return;
            } else {
                signErr = "login failed";
            }
        } catch (ApiException e) {
            CommonFunc.LogD(TAG, "handleSignInResult signInResult:failed code=" + e.getStatusCode());
            signErr = e.getMessage();
        }

        // Failure uses a plain "result" field with no "b64result", so the Unity side has to handle
        // both forms.
        message.put("result", false);
        message.putError(signErr);
        message.send();
    }

    // SafeDK wrapper: logs the call and skips a null intent
    public static void safedkStartActivityForResult(GoogleSignInActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/customer/googleSignIn/GoogleSignInActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}

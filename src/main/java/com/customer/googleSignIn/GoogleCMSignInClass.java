/*
 * Drives Google sign-in through the Android Credential Manager for a Unity game and reports the
 * outcomes back to Unity scripts as UnityMessage callbacks. startSignIn asks for an ID token from
 * accounts already authorized for the app, and if that request fails before 25 seconds it falls
 * back to SignUp, which offers every account on the device. buttonFlowStartSignIn uses the
 * explicit Sign in with Google option instead and has no fallback. Successful responses go through
 * handleSignIn and failures through SendUnityErrorMessage, which pick a Unity target from the
 * three static UnityParams fields and the isAutoCheck flag. The params setters, isCheckSet and the
 * constructor must run before a flow starts; googleSignOut clears the stored credential state.
 */
package com.customer.googleSignIn;

import android.app.Activity;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCMSignInClass
{
    private static final String TAG = "GoogleCMSignInClass";

    /**
     * Shared by all instances; each sign-in start replaces it with a fresh manager, SignUp reuses
     * whichever one startSignIn created, and googleSignOut creates one only when none exists yet.
     */
    private static CredentialManager mCredentialManager;
    /**
     * Static, so each constructor call overwrites it and every instance then uses the activity of
     * the most recently constructed one.
     */
    private static Activity mActivity;

    /**
     * Unity target for results of the regular startSignIn and SignUp requests when isAutoCheck is
     * false; it must be set before such a request reports back.
     */
    private static UnityParams unity_params;
    /**
     * Unity target used when isAutoCheck is true, both for the bare token on success and for
     * errors from non-button flows.
     */
    private static UnityParams unity_params_check;
    /**
     * Unity target for everything produced by buttonFlowStartSignIn, success or error.
     */
    private static UnityParams unity_params_buttonFlow;

    /**
     * Stamped just before a request starts; the error callbacks subtract it from the current time
     * to tell a slow failure from a fast one. SignUp does not restamp it.
     */
    private long startLoginTime = 0;
    /**
     * Read at request time to enable auto-select, and again at result time to choose the payload
     * and the error target, so changing it between a request and its callback changes where the
     * answer goes.
     */
    private static boolean isAutoCheck = false;

    /**
     * Only records the activity; no Credential Manager is created until a flow or sign-out runs.
     */
    public GoogleCMSignInClass(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Replaces any previous target with the parsed params string; nothing is validated here.
     */
    public static void unity_paramsSet(String params) {
        unity_params = UnityParams.parse(params);
        return;
    }

    /**
     * Replaces the auto-check target used by handleSignIn and SendUnityErrorMessage.
     */
    public static void unity_params_Check_Set(String params) {
        unity_params_check = UnityParams.parse(params);
        return;
    }

    /**
     * Replaces the button-flow target used when isButtonFlowStartSignIn is true.
     */
    public static void unity_params_buttonFlow_Set(String params) {
        unity_params_buttonFlow = UnityParams.parse(params);
        return;
    }

    /**
     * Sets the shared flag; buttonFlowStartSignIn later forces it back to false, so it must be set
     * again before the next auto check.
     */
    public static void isCheckSet(boolean isCheck) {
        isAutoCheck = isCheck;
        return;
    }

    /**
     * Requests a Google ID token restricted to accounts already authorized for this app. The
     * response goes to handleSignIn as a non-button flow; the known cancel texts report code "2";
     * any other error reports a timeout after 25000 ms or more, otherwise it retries through
     * SignUp.
     */
    public void startSignIn()
    {
        CommonFunc.LogD(TAG, "StartSignIn");
        // A new manager each call replaces the shared one, which SignUp then reuses.
        mCredentialManager = CredentialManager.create(mActivity);

        // The nonce joins the device id (or a fixed fallback string when it is null), the
        // projectSafeCode resource and the current millis with underscores; for example id "abc",
        // code "X" and time 123456 give "abc_X_123456".
        String tmpdid = CommonFunc._TAG_GetDID();
        String projectSafeCode = UnityPlayer.currentActivity.getString(R.string.projectSafeCode);
        String server_client_id = UnityPlayer.currentActivity.getString(R.string.server_client_id_Credential);
        String nonceValue =  (tmpdid == null ? "00000000-0000-0000-0000-000000000000" : tmpdid) + "_" + projectSafeCode + "_" + System.currentTimeMillis();
        CommonFunc.LogD(TAG, "InitGoogleIdoption nonceValue:" + nonceValue + "  server_client_id:" + server_client_id);
        // NO_WRAP keeps the encoded nonce on one line with no trailing newline before it is handed
        // to setNonce.
        String nonceValueB64 = Base64.encodeToString(nonceValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        CommonFunc.LogD(TAG, "InitGoogleIdoption nonceValueB64:" + nonceValueB64);
        // Filtering by authorized accounts limits the sheet to accounts used with this app before,
        // and auto-select follows isAutoCheck so a single matching account can be returned without
        // the user picking it.
        GetGoogleIdOption googleIdOption =
                new GetGoogleIdOption.Builder()
                        // Your server's client ID, not your Android client ID.
                        .setFilterByAuthorizedAccounts(true)
                        .setServerClientId(server_client_id)
                        .setAutoSelectEnabled(isAutoCheck)
                        .setNonce(nonceValueB64)
                        .build();

        // Create the Credential Manager request
        GetCredentialRequest credRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Show the Credential Manager bottom sheet
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Reports code "2" to the non-button target if this signal is cancelled.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                CommonFunc.LogD(TAG, "getCredentialAsync cancel");
                SendUnityErrorMessage("2","user cancel",false);
            }
        });

        // Runs each callback directly on the thread that calls execute, so the Unity messages are
        // sent from that thread; a null command is reported as error "0" instead.
        Executor executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                CommonFunc.LogD(TAG, "getCredentialAsync executor");
                if(command != null)
                {
                    command.run();
                }
                else
                {
                    SendUnityErrorMessage("0","execute process error",false);
                }
            }
        };

        // Stamped right before the request so the wait measured in onError covers only the time
        // spent inside it.
        startLoginTime = System.currentTimeMillis();
        mCredentialManager.getCredentialAsync(
                mActivity,  //request context
                credRequest, // Credential Request
                cancellationSignal, // CancellationSignal (null if unused)
                executor, //callback executor
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        handleSignIn(result,false);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Log.e(TAG, "getCredentialAsync Error", e);
                        CommonFunc.LogD(TAG,"getCredentialAsync Error msg:" + e.getMessage());

                        // Cancellation is recognised only by an exact match on these message
                        // texts; a null or different message goes to the else branch.
                        if(e.getMessage() != null && (e.getMessage().equals("activity is cancelled by the user.") || e.getMessage().equals("User cancelled the selector")))
                        {
                            SendUnityErrorMessage("2",e.getMessage(),false);
                            return;
                        }
                        else
                        {
                            long currentTime = System.currentTimeMillis();
                            long waitTime = currentTime - startLoginTime;
                            CommonFunc.LogD(TAG,"getCredentialAsync Error startLoginTime:" + startLoginTime + "  currentTime:" + currentTime + "  waitTime:" + waitTime);
                            // For example, an error arriving 30000 ms after the start reports
                            // "Login Time Out" with code "0", while one after 2000 ms retries
                            // through SignUp with every device account offered.
                            if(waitTime >= 25000)
                            {
                                SendUnityErrorMessage("0","Login Time Out",false);
                            }
                            else
                            {
                                SignUp();
                            }
                        }

                    }
                }
        );

    }

    /**
     * Same request pattern as startSignIn but with the Sign in with Google button option, and it
     * reports every outcome to the button-flow target with no SignUp fallback.
     */
    public void buttonFlowStartSignIn()
    {
        CommonFunc.LogD(TAG, "buttonFlowStartSignIn");
        // Cleared so handleSignIn builds the full JSON payload rather than the bare-token check
        // payload; the flag stays false afterwards.
        isAutoCheck = false;
        mCredentialManager = CredentialManager.create(mActivity);

        String tmpdid = CommonFunc._TAG_GetDID();
        String projectSafeCode = UnityPlayer.currentActivity.getString(R.string.projectSafeCode);
        String server_client_id = UnityPlayer.currentActivity.getString(R.string.server_client_id_Credential);
        String nonceValue =  (tmpdid == null ? "00000000-0000-0000-0000-000000000000" : tmpdid) + "_" + projectSafeCode + "_" + System.currentTimeMillis();
        CommonFunc.LogD(TAG, "buttonFlowStartSignIn InitGoogleIdoption nonceValue:" + nonceValue + "  server_client_id:" + server_client_id);
        String nonceValueB64 = Base64.encodeToString(nonceValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        CommonFunc.LogD(TAG, "buttonFlowStartSignIn InitGoogleIdoption nonceValueB64:" + nonceValueB64);

        // This option takes the server client id in its builder and has no authorized-account
        // filter or auto-select setting.
        GetSignInWithGoogleOption googleIdOption =
                new GetSignInWithGoogleOption.Builder(server_client_id)
                        // Your server's client ID, not your Android client ID.
                        .setNonce(nonceValueB64)
                        .build();


        // Create the Credential Manager request
        GetCredentialRequest credRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Show the Credential Manager bottom sheet
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                CommonFunc.LogD(TAG, "buttonFlowStartSignIn getCredentialAsync cancel");
                // The true flag makes SendUnityErrorMessage use the button-flow target regardless
                // of isAutoCheck.
                SendUnityErrorMessage("2","user cancel",true);
            }
        });

        Executor executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                CommonFunc.LogD(TAG, "buttonFlowStartSignIn getCredentialAsync executor");
                if(command != null)
                {
                    command.run();
                }
                else
                {
                    SendUnityErrorMessage("0","execute process error",true);
                }
            }
        };

        startLoginTime = System.currentTimeMillis();
        mCredentialManager.getCredentialAsync(
                mActivity,  //request context
                credRequest, // Credential Request
                cancellationSignal, // CancellationSignal (null if unused)
                executor, //callback executor
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        handleSignIn(result,true);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Log.e(TAG, "getCredentialAsync Error", e);
                        CommonFunc.LogD(TAG,"buttonFlowStartSignIn getCredentialAsync Error msg:" + e.getMessage());

                        // Adds a third recognised cancel text on top of the two startSignIn
                        // checks.
                        if(e.getMessage() != null && (e.getMessage().equals("activity is cancelled by the user.") || e.getMessage().equals("User cancelled the selector") || e.getMessage().equals("[16] Cancelled by user.")))
                        {
                            SendUnityErrorMessage("2",e.getMessage(),true);
                            return;
                        }
                        else
                        {
                            long currentTime = System.currentTimeMillis();
                            long waitTime = currentTime - startLoginTime;
                            CommonFunc.LogD(TAG,"buttonFlowStartSignIn getCredentialAsync Error startLoginTime:" + startLoginTime + "  currentTime:" + currentTime + "  waitTime:" + waitTime);
                            // Both branches report code "0"; the timeout prefix is added only when
                            // 25000 ms or more have passed, and the error text is kept in both.
                            if(waitTime >= 25000)
                            {
                                SendUnityErrorMessage("0","Login Time Out" + " Msg:" + e.getMessage(),true);
                            }
                            else
                            {
                                SendUnityErrorMessage("0",e.getMessage(),true);
                            }
                        }

                    }
                }
        );

    }

    /**
     * Produces a success message only for a Google ID token custom credential with a non-null
     * token. Any other credential kind, an unknown custom type or a null token falls through to
     * the unsupported-type error at the end; a parse or send failure reports the invalid-token
     * error and returns.
     */
    public void handleSignIn(GetCredentialResponse result,boolean isButtonFlowStartSignIn)
    {
        // Handle the successfully returned credential.
        CommonFunc.LogD(TAG, "handleSignIn");
        Credential credential = result.getCredential();

        // Passkey and password credentials only log here and then reach the unsupported-type error
        // at the end.
        if (credential instanceof PublicKeyCredential) {
            CommonFunc.LogD(TAG, "handleSignIn PublicKeyCredential");
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            CommonFunc.LogD(TAG, "handleSignIn PasswordCredential");
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            CommonFunc.LogD(TAG, "handleSignIn CustomCredential");
            // Custom credentials are accepted only when their type string matches the Google ID
            // token type constant.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                try {
                    // Use googleIdTokenCredential and extract id to validate and
                    // authenticate on your server.
                    CommonFunc.LogD(TAG, "handleSignIn TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");

                    // createFrom parses the credential bundle; malformed data throws and is
                    // reported by the catch below with code "0".
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(((CustomCredential) credential).getData());
                    CommonFunc.LogD(TAG, "handleSignIn fullName:" + googleIdTokenCredential.getDisplayName());
                    CommonFunc.LogD(TAG, "handleSignIn googleIDToken present:" + (googleIdTokenCredential.getIdToken() != null));
                    CommonFunc.LogD(TAG, "handleSignIn getProfilePictureUri:" + googleIdTokenCredential.getProfilePictureUri());
                    CommonFunc.LogD(TAG, "handleSignIn id or email:" + googleIdTokenCredential.getId());

                    CommonFunc.LogD(TAG, "handleSignIn " + googleIdTokenCredential.getData().keySet());

                    String GoogleUserToken = googleIdTokenCredential.getIdToken();

                    // With a null token neither success branch runs, so control falls out of the
                    // try block to the final unsupported-type error.
                    if(GoogleUserToken != null)
                    {
                        // Read at result time: the regular and button flows get a JSON profile
                        // payload, while the auto check gets only the token.
                        if(!isAutoCheck)
                        {
                            try
                            {
                                // The profile fields are serialised to JSON and then Base64
                                // encoded without line wraps, so Unity receives a single-line
                                // string under "b64result".
                                JSONObject data = new JSONObject();
                                data.put("fullName", googleIdTokenCredential.getDisplayName());
                                data.put("googleIDToken", googleIdTokenCredential.getIdToken());
                                data.put("photoUrl",googleIdTokenCredential.getProfilePictureUri());
                                String b64Result = Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                                // The flow flag, not isAutoCheck, decides between the button-flow
                                // and regular targets; result "1" marks success.
                                if(isButtonFlowStartSignIn)
                                {
                                    UnityMessage unity_msg = UnityMessage.createWithCallbackFromParams(unity_params_buttonFlow.getString("gameobject"), unity_params_buttonFlow.getString("method"), unity_params_buttonFlow);
                                    unity_msg.put("result","1");
                                    unity_msg.put("b64result", b64Result);
                                    unity_msg.send();
                                }
                                else
                                {
                                    UnityMessage unity_msg = UnityMessage.createWithCallbackFromParams(unity_params.getString("gameobject"), unity_params.getString("method"), unity_params);
                                    unity_msg.put("result","1");
                                    unity_msg.put("b64result", b64Result);
                                    unity_msg.send();
                                }

                                // Returning here skips the unsupported-type error below.
                                return;
                            }catch(JSONException e)
                            {
                                e.printStackTrace();
                                SendUnityErrorMessage("0","JSONException:" + e.getMessage(),isButtonFlowStartSignIn);
                                return;
                            }

                        }
                        else
                        {
                            // Sends only the Base64-encoded raw token under "googleIDToken" to the
                            // auto-check target; a button flow reaches this only if
                            // isCheckSet(true) was called after it started.
                            UnityMessage unity_msg = UnityMessage.createWithCallbackFromParams(unity_params_check.getString("gameobject"), unity_params_check.getString("method"), unity_params_check);
                            String b64Result = Base64.encodeToString(GoogleUserToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                            unity_msg.put("result","1");
                            unity_msg.put("googleIDToken", b64Result);
                            unity_msg.send();
                            return;
                        }
                    }
                }catch (Exception e)
                {
                    // Invalid token
                    Log.e(TAG, "Received an invalid Google ID token response" + e.getMessage());
                    // Any exception in the try block, including a failed send, lands here and
                    // reports code "0" with the exception message appended.
                    SendUnityErrorMessage("0","Received an invalid Google ID token response" + e.getMessage(),isButtonFlowStartSignIn);
                    return;
                }
            } else {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential");
            }
        } else {
            // Catch any unrecognized credential type here.
            Log.e(TAG, "Unexpected type of credential");
        }

        // Reached by every path that did not return above, so each response produces exactly one
        // Unity message.
        SendUnityErrorMessage("0","unSupport type of credential",isButtonFlowStartSignIn);

    }

    /**
     * Called only from startSignIn's error callback after a fast failure. It lists all device
     * accounts without auto-select, reuses the manager created by startSignIn, does no timeout
     * check and does not fall back again; its errors go to the non-button target, which
     * isAutoCheck may redirect to the check target.
     */
    private void SignUp()
    {
        CommonFunc.LogD(TAG,"SignUp a new Account");
        String tmpdid = CommonFunc._TAG_GetDID();
        String projectSafeCode = UnityPlayer.currentActivity.getString(R.string.projectSafeCode);
        String server_client_id = UnityPlayer.currentActivity.getString(R.string.server_client_id_Credential);
        String nonceValue =  (tmpdid == null ? "00000000-0000-0000-0000-000000000000" : tmpdid) + "_" + projectSafeCode + "_" + System.currentTimeMillis();
        CommonFunc.LogD(TAG, "SignUp nonceValue:" + nonceValue + "  server_client_id:" + server_client_id);
        String nonceValueB64 = Base64.encodeToString(nonceValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        CommonFunc.LogD(TAG, "SignUp nonceValueB64:" + nonceValueB64);
        // Turning off the authorized-account filter lets the user choose any account on the
        // device, including one never used with this app.
        GetGoogleIdOption googleIdOption =
                new GetGoogleIdOption.Builder()
                        // Your server's client ID, not your Android client ID.
                        .setFilterByAuthorizedAccounts(false)
                        .setServerClientId(server_client_id)
                        .setNonce(nonceValueB64)
                        .build();

        // Create the Credential Manager request
        GetCredentialRequest credRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Show the Credential Manager bottom sheet
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                CommonFunc.LogD(TAG, "SignUp getCredentialAsync cancel");
                SendUnityErrorMessage("2","user cancel",false);
            }
        });

        Executor executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                CommonFunc.LogD(TAG, "SignUp getCredentialAsync executor");
                if(command != null)
                {
                    command.run();
                }
                else
                {
                    SendUnityErrorMessage("0","execute process error",false);
                }

            }
        };

        mCredentialManager.getCredentialAsync(
                mActivity,  //request context
                credRequest, // Credential Request
                cancellationSignal, // CancellationSignal (null if unused)
                executor, //callback executor
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        handleSignIn(result,false);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Log.e(TAG, "SignUp getCredentialAsync Error", e);
                        if(e.getMessage() != null && (e.getMessage().equals("activity is cancelled by the user.") || e.getMessage().equals("User cancelled the selector")))
                        {
                            SendUnityErrorMessage("2",e.getMessage(),false);
                            return;
                        }
                        else
                        {
                            // Unlike startSignIn there is no timing branch; every other error is
                            // reported with code "0" and its message.
                            SendUnityErrorMessage("0",e.getMessage(),false);
                            return;
                        }
                    }
                }
        );
    }

    /**
     * Clears the credential state held by the providers so a later request does not silently reuse
     * the previous selection. Success and failure are only logged and nothing is sent to Unity.
     */
    public void googleSignOut()
    {
        CommonFunc.LogD(TAG, "googleSignOut");
        // Creates a manager only when no flow has run yet, so sign-out works even before any
        // sign-in.
        if(mCredentialManager == null )
        {
            mCredentialManager = CredentialManager.create(mActivity);
        }

        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                CommonFunc.LogD(TAG, "googleSignOut cancel");
            }
        });

        Executor executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                CommonFunc.LogD(TAG, "googleSignOut executor");
                if(command != null)
                    command.run();
            }
        };

        mCredentialManager.clearCredentialStateAsync(
                new ClearCredentialStateRequest(), // ClearCredentialStateRequest
                cancellationSignal, // CancellationSignal (null if unused)
                executor, // Callback Executor
                new CredentialManagerCallback<Void, ClearCredentialException>() { // callback
                    @Override
                    public void onResult(Void r) {
                        // handle success
                        CommonFunc.LogD(TAG, "_TAG_GoogleLogout rst:" + r);
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        // handle error
                        CommonFunc.LogD(TAG, "_TAG_GoogleLogout e:" + e.getMessage());
                    }
                }
        );
    }


    /**
     * Routes an error by priority: the button-flow target if the flag is set, otherwise the
     * auto-check target when isAutoCheck is true, otherwise the regular target. For example, a
     * cancelled startSignIn with isAutoCheck true sends result "2" and the error text to the check
     * target.
     */
    private void SendUnityErrorMessage(String errno,String errmsg,boolean isButtonFlowStartSignIn)
    {
        if(isButtonFlowStartSignIn)
        {
            UnityMessage unity_msg = UnityMessage.createWithCallbackFromParams(unity_params_buttonFlow.getString("gameobject"), unity_params_buttonFlow.getString("method"), unity_params_buttonFlow);
            unity_msg.put("result",errno);
            unity_msg.putError(errmsg);
            unity_msg.send();
        }
        else if(isAutoCheck)
        {
            UnityMessage unity_msg = UnityMessage.createWithCallbackFromParams(unity_params_check.getString("gameobject"), unity_params_check.getString("method"), unity_params_check);
            unity_msg.put("result",errno);
            unity_msg.putError(errmsg);
            unity_msg.send();
        }
        else
        {
            UnityMessage unity_msg = UnityMessage.createWithCallbackFromParams(unity_params.getString("gameobject"), unity_params.getString("method"), unity_params);
            unity_msg.put("result",errno);
            unity_msg.putError(errmsg);
            unity_msg.send();
        }
    }

}

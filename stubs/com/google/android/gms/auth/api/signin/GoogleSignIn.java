// Stand-in for Google Sign-In (the sign-in service is not rebuilt): the signed-in account is kept
// in the app's preferences; a picker answer without an account fails with status 12501
// (cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("stub_google_signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String account = prefs.getString("account", null);
        return account == null ? null
                : new GoogleSignInAccount(account, prefs.getString("audience", null), prefs.getLong("issued", 0));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Every answer without an account becomes 12501 here, whatever went wrong; the real method
        // passes on the status the sign-in screen returned, such as a network error.
        if (data == null || data.getStringExtra("account") == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled: no Google account chosen")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("account"),
                data.getStringExtra("audience"), data.getLongExtra("issued", 0)));
    }
}

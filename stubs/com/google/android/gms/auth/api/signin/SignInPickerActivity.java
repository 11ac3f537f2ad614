// Stand-in for Google Sign-In's account picker: signs in at once with the device's Google account
// (type com.google) and answers it, or answers cancelled when the device has none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            long now = System.currentTimeMillis();
            GoogleSignIn.prefs(this).edit().putString("account", accounts[0].name)
                    .putString("audience", getIntent().getStringExtra("audience")).putLong("issued", now).apply();
            setResult(RESULT_OK, new Intent().putExtras(getIntent())
                    .putExtra("account", accounts[0].name).putExtra("issued", now));
        }
        finish();
    }
}

// Stand-in for Credential Manager with Sign in with Google (the sign-in service is not rebuilt).
// It offers the device's Google accounts (type com.google): only those already signed in to this
// app when the option filters by authorized accounts. The first offered account signs in, and is
// from then on authorized; with none, the request fails with "No credentials available".
// Clearing the state forgets the authorized accounts. Answers go through the executor, posted to
// the main looper.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class CredentialManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("stub_credentials", Context.MODE_PRIVATE);
    }

    public void getCredentialAsync(Context activity, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Set<String> authorized = new HashSet<>(prefs().getStringSet("authorized", new HashSet<>()));
        String audience = null;
        String nonce = null;
        boolean authorizedOnly = false;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) {
                GetGoogleIdOption googleIdOption = (GetGoogleIdOption) option;
                audience = googleIdOption.getServerClientId();
                nonce = googleIdOption.getNonce();
                authorizedOnly = googleIdOption.filterByAuthorizedAccounts();
            } else if (option instanceof GetSignInWithGoogleOption) {
                audience = ((GetSignInWithGoogleOption) option).getServerClientId();
                nonce = ((GetSignInWithGoogleOption) option).getNonce();
            }
        }
        String chosen = null;
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (!authorizedOnly || authorized.contains(account.name)) {
                chosen = account.name;
                break;
            }
        }
        if (chosen == null) {
            GetCredentialException error = new GetCredentialException("No credentials available");
            handler.post(() -> executor.execute(() -> callback.onError(error)));
            return;
        }
        authorized.add(chosen);
        prefs().edit().putStringSet("authorized", authorized).apply();
        Credential credential = GoogleIdTokenCredential.forAccount(chosen, audience, nonce);
        handler.post(() -> executor.execute(() -> callback.onResult(new GetCredentialResponse(credential))));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        prefs().edit().remove("authorized").apply();
        handler.post(() -> executor.execute(() -> callback.onResult(null)));
    }
}

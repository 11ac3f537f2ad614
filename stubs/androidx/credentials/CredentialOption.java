// Stand-in for Credential Manager's credential option.
package androidx.credentials;

public abstract class CredentialOption {
}

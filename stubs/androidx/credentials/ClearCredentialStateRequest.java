// Stand-in for Credential Manager's clear-state request.
package androidx.credentials;

public class ClearCredentialStateRequest {
}

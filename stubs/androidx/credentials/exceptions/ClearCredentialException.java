// Stand-in for Credential Manager's clear-state error.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}

/* Stand-in for Google Sign-In's account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    /**
     * This is set even when no ID token was requested, whereas Google Sign-In gives null unless
     * the options request one.
     */
    public String getIdToken() { return idToken; }
}

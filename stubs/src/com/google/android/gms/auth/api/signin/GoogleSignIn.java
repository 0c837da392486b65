/* Stand-in for Google Sign-In: the client, and reading the account picker's result. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** A result without a token is a cancel (the picker was closed) or carries the error. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("token")) {
            return Task.forResult(new GoogleSignInAccount(data.getStringExtra("uid"),
                    data.getStringExtra("name"), data.getStringExtra("token")));
        }
        if (data == null || !data.hasExtra("error")) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "cancelled"));
        }
        return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, data.getStringExtra("error")));
    }
}

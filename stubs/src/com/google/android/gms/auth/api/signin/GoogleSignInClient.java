/* Stand-in for Google Sign-In's client: its sign-in intent opens the stand-in Google account picker. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.account.stub.ProviderActivity;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) { this.context = context; }

    public Intent getSignInIntent() {
        return new Intent(context, ProviderActivity.class).putExtra("provider", "google");
    }
}

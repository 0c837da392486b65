/* Stand-in for the Facebook SDK's LoginManager: opens the stand-in Facebook sign-in screen for result. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.account.stub.ProviderActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
    }

    /**
     * The permissions are ignored in this stub, unlike the Facebook SDK, which requests them at
     * sign-in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, ProviderActivity.class)
                .putExtra("provider", "facebook"), CallbackManager.LOGIN_REQUEST_CODE);
    }
}

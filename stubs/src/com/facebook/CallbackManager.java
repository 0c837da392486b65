/* Stand-in for the Facebook SDK's CallbackManager: hands the sign-in screen's result to the callback LoginManager registered. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.account.stub.SignInStub;
import com.facebook.login.LoginResult;

/**
 * A class here; in the Facebook SDK, CallbackManager is an interface whose Factory.create()
 * returns an implementation.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    /** Used by LoginManager.registerCallback. */
    public void setCallback(FacebookCallback<LoginResult> callback) { this.callback = callback; }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("token");
            callback.onSuccess(new LoginResult(new AccessToken(token, SignInStub.userId(token))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException(data == null ? "" : data.getStringExtra("error")));
        }
        return true;
    }
}

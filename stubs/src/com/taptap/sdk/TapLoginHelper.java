/*
 * Stand-in for the TapTap login SDK: startTapLogin answers the registered callback as SignInStub
 * says; a successful sign-in stays cached (current access token and profile).
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

import com.account.stub.SignInStub;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);
        void onLoginCancel();
        void onLoginError(AccountGlobalError error);
    }

    private static TapLoginResultCallback callback;
    private static AccessToken currentAccessToken;
    private static Profile currentProfile;

    /**
     * Does nothing in this stub, unlike TapTap's SDK, which sets up its client from these
     * arguments.
     */
    public static void init(Context context, String clientId, LoginSdkConfig config) {}

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) { callback = loginCallback; }

    public static AccessToken getCurrentAccessToken() { return currentAccessToken; }

    public static Profile getCurrentProfile() { return currentProfile; }

    /**
     * The permissions are ignored in this stub, while TapTap's SDK requests them as scopes.
     */
    public static void startTapLogin(Activity activity, String[] permissions) {
        SignInStub.Answer answer = SignInStub.answer();
        String value = SignInStub.value();
        TapLoginResultCallback target = callback;
        SignInStub.later(() -> {
            if (answer == SignInStub.Answer.TOKEN) {
                currentAccessToken = new AccessToken(value, "mac-" + value);
                currentProfile = new Profile("Tap " + value);
                target.onLoginSuccess(currentAccessToken);
            } else if (answer == SignInStub.Answer.CANCEL) {
                target.onLoginCancel();
            } else {
                target.onLoginError(new AccountGlobalError(value));
            }
        });
    }
}

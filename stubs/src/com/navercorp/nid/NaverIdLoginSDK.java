/*
 * Stand-in for the Naver login SDK: authenticate answers as SignInStub says; after success the
 * access token is read from the SDK, after a failure getLastErrorCode tells a user cancel apart.
 */
package com.navercorp.nid;

import android.content.Context;

import com.account.stub.SignInStub;
import com.navercorp.nid.oauth.OAuthLoginCallback;

public class NaverIdLoginSDK {
    public static final String USER_CANCEL = "user_cancel";
    private static String accessToken;
    private static String lastErrorCode = "";

    public static void authenticate(Context context, OAuthLoginCallback callback) {
        SignInStub.Answer answer = SignInStub.answer();
        String value = SignInStub.value();
        SignInStub.later(() -> {
            if (answer == SignInStub.Answer.TOKEN) {
                accessToken = value;
                lastErrorCode = "";
                callback.onSuccess();
            } else if (answer == SignInStub.Answer.CANCEL) {
                lastErrorCode = USER_CANCEL;
                callback.onFailure(0, "user cancel");
            } else {
                lastErrorCode = "server_error";
                callback.onFailure(500, value);
            }
        });
    }

    public static String getAccessToken() { return accessToken; }

    public static String getLastErrorCode() { return lastErrorCode; }
}

/* Stand-in for Epic Online Services' account sign-in: login answers with the account id and token, a cancel or an error, as SignInStub says. */
package com.epicgames.eos;

import android.app.Activity;

import com.account.stub.SignInStub;

public class EpicAuth {
    public interface Callback {
        void onLoggedIn(String accountId, String displayName, String token);
        void onCancel();
        void onError(String message);
    }

    public static void login(Activity activity, Callback callback) {
        SignInStub.Answer answer = SignInStub.answer();
        String value = SignInStub.value();
        SignInStub.later(() -> {
            if (answer == SignInStub.Answer.TOKEN) callback.onLoggedIn(SignInStub.userId(value), "epic " + value, value);
            else if (answer == SignInStub.Answer.CANCEL) callback.onCancel();
            else callback.onError(value);
        });
    }
}

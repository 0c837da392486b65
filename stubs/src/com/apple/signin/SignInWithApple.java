/* Stand-in for Sign in with Apple (its web sign-in): answers the callback as SignInStub says. */
package com.apple.signin;

import android.app.Activity;

import com.account.stub.SignInStub;

public class SignInWithApple {
    public interface Callback {
        void onSuccess(String userId, String identityToken);
        void onCancel();
        void onFailure(String message);
    }

    public static void signIn(Activity activity, Callback callback) {
        SignInStub.Answer answer = SignInStub.answer();
        String value = SignInStub.value();
        SignInStub.later(() -> {
            if (answer == SignInStub.Answer.TOKEN) callback.onSuccess(SignInStub.userId(value), value);
            else if (answer == SignInStub.Answer.CANCEL) callback.onCancel();
            else callback.onFailure(value);
        });
    }
}

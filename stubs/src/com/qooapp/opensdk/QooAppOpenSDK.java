/* Stand-in for QooApp's open SDK: login answers the callback as SignInStub says. */
package com.qooapp.opensdk;

import android.app.Activity;

import com.account.stub.SignInStub;

public class QooAppOpenSDK {
    public interface LoginCallback {
        void onSuccess(String userId, String token);
        void onCancel();
        void onError(String message);
    }

    private static final QooAppOpenSDK INSTANCE = new QooAppOpenSDK();

    public static QooAppOpenSDK getInstance() { return INSTANCE; }

    public void login(Activity activity, LoginCallback callback) {
        SignInStub.Answer answer = SignInStub.answer();
        String value = SignInStub.value();
        SignInStub.later(() -> {
            if (answer == SignInStub.Answer.TOKEN) callback.onSuccess(SignInStub.userId(value), value);
            else if (answer == SignInStub.Answer.CANCEL) callback.onCancel();
            else callback.onError(value);
        });
    }
}

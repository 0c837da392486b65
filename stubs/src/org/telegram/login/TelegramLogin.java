/* Stand-in for Telegram's login widget: auth answers with the user's id, name and the signed hash, a cancel or an error, as SignInStub says. */
package org.telegram.login;

import android.app.Activity;

import com.account.stub.SignInStub;

public class TelegramLogin {
    public interface Callback {
        void onAuthorized(String id, String name, String hash);
        void onCancel();
        void onError(String message);
    }

    public static void auth(Activity activity, String botId, Callback callback) {
        SignInStub.Answer answer = SignInStub.answer();
        String value = SignInStub.value();
        SignInStub.later(() -> {
            if (answer == SignInStub.Answer.TOKEN) callback.onAuthorized(SignInStub.userId(value), "tg " + value, value);
            else if (answer == SignInStub.Answer.CANCEL) callback.onCancel();
            else callback.onError(value);
        });
    }
}

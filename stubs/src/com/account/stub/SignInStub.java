/*
 * Stand-in control shared by the sign-in provider stand-ins (Facebook, Google, X, LINE, Apple,
 * Play Games, Naver, VK, TapTap, QooApp, TikTok, Kakao, Telegram, Epic): test code picks how the
 * provider answers the next sign-in (a token, a cancel or an error); the stand-ins read it.
 */
package com.account.stub;

import android.os.Handler;
import android.os.Looper;

public final class SignInStub {
    public enum Answer { TOKEN, CANCEL, ERROR }

    private static Answer answer = Answer.TOKEN;
    private static String value = "provider-token";

    private SignInStub() {}

    public static void answerToken(String token) { answer = Answer.TOKEN; value = token; }

    public static void answerCancel() { answer = Answer.CANCEL; value = ""; }

    public static void answerError(String message) { answer = Answer.ERROR; value = message; }

    public static Answer answer() { return answer; }

    /** The token of a TOKEN answer, the message of an ERROR answer. */
    public static String value() { return value; }

    /** The provider's id of the player who signed in with this token. */
    public static String userId(String token) { return "id-" + token; }

    /** A provider answers a callback sign-in later, on the main thread. */
    public static void later(Runnable answer) { new Handler(Looper.getMainLooper()).post(answer); }
}

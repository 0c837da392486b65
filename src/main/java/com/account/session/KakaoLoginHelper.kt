/*
 * Wraps the Kakao SDK login. init sets up the SDK with the KAKAO_APPKEY config value, but only
 * when the SDK class is present. login uses KakaoTalk login when it is available and falls back to
 * Kakao account login otherwise. KakaoLoginCallback turns the SDK result into CallbackListener
 * calls, passing "31" as the identifier each time.
 */
package com.account.session

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.common.util.Utility
import com.kakao.sdk.user.UserApiClient

object KakaoLoginHelper {
    fun init(context: Context) {
        val kakaoAppKey = ConfigHelper.getString(context, "KAKAO_APPKEY")
        try {
            // If the SDK class is missing, init returns before any SDK type is used.
            Class.forName("com.kakao.sdk.common.KakaoSdk")
        } catch (ex: Exception) {
            return
        }
        // An empty or missing key skips initialisation, and the key hash is logged only after
        // KakaoSdk.init runs.
        if (!TextUtils.isEmpty(kakaoAppKey)) {
            KakaoSdk.init(context, kakaoAppKey!!)

            Log.d("KaKaoLogin", "keyHash:" + Utility.getKeyHash(context))
        }
    }

    fun login(context: Context, callbackListener: CallbackListener) {
        val callback = KakaoLoginCallback(callbackListener)
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            UserApiClient.instance.loginWithKakaoTalk(context, callback = callback)
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = callback)
        }
    }

    class KakaoLoginCallback(private val listener: CallbackListener) :
        (OAuthToken?, Throwable?) -> Unit {
        override fun invoke(oAuthToken: OAuthToken?, error: Throwable?) {
            onLoginResult(oAuthToken, error)
        }

        private fun onLoginResult(token: OAuthToken?, error: Throwable?) {
            if (error != null) {
                // A user cancel is reported through onError; every other error goes to
                // onResult with its message.
                if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                    Log.e("GSKaKaoLoginImpl", "Login cancel.")
                    listener.onError("31")
                } else {
                    Log.e("GSKaKaoLoginImpl", "Login failed.", error)
                    listener.onResult(
                        "31",
                        error.message
                    )
                }
            } else if (token != null) {
                Log.i("GSKaKaoLoginImpl", "Login succeeded.")
                // Only the access token comes from the SDK result; the other arguments are fixed
                // values.
                listener.onRequest("null", "", token.accessToken, "", "31")
            }
        }

    }
}

/*
 * Stand-in for the Kakao SDK's UserApiClient. KakaoTalk login is available when the KakaoTalk app
 * is installed; it opens KakaoTalk, account login opens the account sign-in screen on this
 * machine (ProviderActivity). Either answers the callback as SignInStub says: a token, a
 * ClientError(Cancelled) or another error.
 */
package com.kakao.sdk.user

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.account.stub.ProviderActivity
import com.account.stub.SignInStub
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class UserApiClient {
    fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(KAKAOTALK, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        context.startActivity(Intent(Intent.ACTION_MAIN).setPackage(KAKAOTALK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        answer(callback)
    }

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        context.startActivity(Intent(context, ProviderActivity::class.java).putExtra("provider", "kakao")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        answer(callback)
    }

    private fun answer(callback: (OAuthToken?, Throwable?) -> Unit) {
        val answer = SignInStub.answer()
        val value = SignInStub.value()
        SignInStub.later {
            when (answer) {
                SignInStub.Answer.TOKEN -> callback(OAuthToken(value), null)
                SignInStub.Answer.CANCEL -> callback(null, ClientError(ClientErrorCause.Cancelled, "user cancelled"))
                else -> callback(null, ClientError(ClientErrorCause.Unknown, value))
            }
        }
    }

    companion object {
        const val KAKAOTALK = "com.kakao.talk"
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}

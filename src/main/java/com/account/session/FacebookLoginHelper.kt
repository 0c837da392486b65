/*
 * setup registers a callback with the shared LoginManager, and each outcome reaches the current
 * listener tagged "6". login asks only for public_profile.
 */
package com.account.session

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Facebook sign-in (openType "6"): login opens Facebook's screen, and the result the page hands
 * to onActivityResult reaches the listener set by setup.
 */
class FacebookLoginHelper {
    /**
     * Each helper has its own callback manager, and only the results fed through onActivityResult
     * reach it.
     */
    private val callbackManager = CallbackManager.Factory.create()
    private var listener: CallbackListener? = null

    fun setup(listener: CallbackListener) {
        this.listener = listener
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // The access token's user id becomes uid and its token string becomes token; name
                // and appToken stay empty.
                this@FacebookLoginHelper.listener?.onRequest(result.accessToken.userId, "", result.accessToken.token, "", "6")
            }

            override fun onCancel() {
                // A cancel is sent as onError, while a Facebook error goes to onResult with its
                // message, or an empty string when there is none.
                this@FacebookLoginHelper.listener?.onError("6")
            }

            override fun onError(error: FacebookException) {
                this@FacebookLoginHelper.listener?.onResult("6", error.message ?: "")
            }
        })
    }

    fun login(activity: Activity?) {
        // A null activity throws here.
        LoginManager.getInstance().logInWithReadPermissions(activity!!, listOf("public_profile"))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}

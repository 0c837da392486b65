/*
 * Maps the three outcomes of SignInWithApple.signIn onto the listener that setup stores. Without
 * setup, answers are dropped.
 */
package com.account.session

import android.app.Activity
import com.apple.signin.SignInWithApple

/** Sign in with Apple (openType "16"): the identity token goes to the server. */
class AppleLoginHelper {
    private var listener: CallbackListener? = null

    fun setup(listener: CallbackListener) {
        this.listener = listener
    }

    fun login(activity: Activity?) {
        // A null activity throws here.
        SignInWithApple.signIn(activity!!, object : SignInWithApple.Callback {
            override fun onSuccess(userId: String, identityToken: String) {
                // The user id goes in as uid and the identity token as token; name and appToken
                // stay empty.
                listener?.onRequest(userId, "", identityToken, "", "16")
            }

            override fun onCancel() {
                listener?.onError("16")
            }

            override fun onFailure(message: String) {
                listener?.onResult("16", message)
            }
        })
    }
}

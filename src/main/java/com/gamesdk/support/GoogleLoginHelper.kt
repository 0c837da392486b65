/*
 * Both sign-ins report to a CallbackListener in the same way: onRequest with id, name, token,
 * secret and openType on success, onError with the openType on a cancel, and onResult with the
 * openType and a message on any other failure. The Google side keeps its listener in a companion
 * field between login and onActivityResult, so the host activity must forward its results to this
 * class. The Naver side keeps the listener on the instance and needs no result forwarding.
 */
package com.gamesdk.support

import android.app.Activity
import android.content.Intent
import com.account.session.CallbackListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.OAuthLoginCallback

/**
 * The one sign-in helper of the Google family. The static pair is Google sign-in (openType "8"):
 * login opens the account picker, onActivityResult reads its answer. The pages' instance (setup,
 * then login) is the Naver button's sign-in (openType "9"), which answers through Naver's
 * callback.
 */
class GoogleLoginHelper {
    private var listener: CallbackListener? = null

    fun setup(activity: Activity, listener: CallbackListener) {
        this.listener = listener
    }

    fun login(activity: Activity?) {
        // The activity is force-unwrapped, so a null activity throws here.
        NaverIdLoginSDK.authenticate(activity!!, object : OAuthLoginCallback {
            override fun onSuccess() {
                // The id slot gets the literal string "null" and the token slot gets the access
                // token read back from the SDK after success.
                listener?.onRequest("null", "", NaverIdLoginSDK.getAccessToken(), "", "9")
            }

            override fun onFailure(httpStatus: Int, message: String) {
                // A user cancel, read from the SDK's last error code, goes to onError; any other
                // failure passes the message to onResult.
                if (NaverIdLoginSDK.getLastErrorCode() == NaverIdLoginSDK.USER_CANCEL) {
                    listener?.onError("9")
                } else {
                    listener?.onResult("9", message)
                }
            }

            override fun onError(errorCode: Int, message: String) {
                // Errors take the same path as failures, including the cancel check.
                onFailure(errorCode, message)
            }
        })
    }

    companion object {
        const val RC_SIGN_IN = 9001
        /**
         * Each login call replaces the earlier listener, so only the latest caller hears the
         * picker's answer.
         */
        private var callback: CallbackListener? = null

        @JvmStatic
        fun login(activity: Activity, listener: CallbackListener) {
            callback = listener
            val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN)
            activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
        }

        @JvmStatic
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            // Results for other request codes are ignored, and so is a result that arrives before
            // any login stored a listener.
            if (requestCode != RC_SIGN_IN) return
            val listener = callback ?: return
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            if (task.isSuccessful) {
                val account = task.result
                // A missing display name becomes an empty string, and the secret slot stays empty
                // for Google.
                listener.onRequest(account.id, account.displayName ?: "", account.idToken, "", "8")
                return
            }
            val error = task.exception
            // Only an ApiException with SIGN_IN_CANCELLED counts as a cancel; any other exception,
            // or none at all, goes to onResult with its message or an empty string.
            if (error is ApiException && error.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                listener.onError("8")
            } else {
                listener.onResult("8", error?.message ?: "")
            }
        }
    }
}

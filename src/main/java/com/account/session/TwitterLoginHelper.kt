/*
 * Wraps TwitterAuthClient: setup keeps the listener, login starts authorisation on the given
 * activity, and the host page must forward its onActivityResult here so the client can finish the
 * flow and call success or failure.
 */
package com.account.session

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

/**
 * X (Twitter) sign-in (openType "10"): the OAuth token goes as the token, its secret as the
 * appToken. A closed sign-in screen is a cancel.
 */
class TwitterLoginHelper {
    private val authClient = TwitterAuthClient()
    private var listener: CallbackListener? = null

    fun setup(activity: Activity, listener: CallbackListener) {
        this.listener = listener
    }

    fun login(activity: Activity?) {
        // The activity is force-unwrapped, so a null activity throws before authorisation starts.
        authClient.authorize(activity!!, object : Callback<TwitterSession>() {
            override fun success(result: TwitterSession) {
                listener?.onRequest(result.userId, result.userName, result.token, result.secret, "10")
            }

            override fun failure(exception: TwitterException) {
                // A failure with no exception message reaches onResult with an empty string.
                listener?.onResult("10", exception.message ?: "")
            }
        })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancel on Twitter's request code goes to onError and returns early, so the auth client
        // never sees that result; every other result is handed to the client.
        if (requestCode == TwitterAuthClient.REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            listener?.onError("10")
            return
        }
        authClient.onActivityResult(requestCode, resultCode, data)
    }
}

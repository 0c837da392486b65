/*
 * Passes QooApp's login outcome on to a CallbackListener tagged "24". Success gives the user id
 * and token, cancel calls onError, and an error's message goes to onResult.
 */
package com.account.session

import android.app.Activity
import com.qooapp.opensdk.QooAppOpenSDK

/** QooApp sign-in (openType "24"). */
object QooLoginHelper {
    fun login(activity: Activity, listener: CallbackListener) {
        QooAppOpenSDK.getInstance().login(activity, object : QooAppOpenSDK.LoginCallback {
            override fun onSuccess(userId: String, token: String) {
                // The name and app token are passed empty.
                listener.onRequest(userId, "", token, "", "24")
            }

            override fun onCancel() {
                listener.onError("24")
            }

            override fun onError(message: String) {
                listener.onResult("24", message)
            }
        })
    }
}

/*
 * Runs Epic account sign-in on a bare screen, passes each outcome (signed in, cancelled or error)
 * to the activity that called start, then closes. start must run first, because it stores the
 * caller in a shared weak reference that the callbacks read when Epic answers.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.account.session.LoginCallback
import com.epicgames.eos.EpicAuth
import java.lang.ref.WeakReference

/**
 * Epic sign-in (openType "33"): this screen runs Epic's account sign-in and hands the answer
 * straight to the login screen that opened it (its LoginCallback), then closes.
 */
class EpicLoginAct : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EpicAuth.login(this, object : EpicAuth.Callback {
            override fun onLoggedIn(accountId: String, displayName: String, token: String) {
                // If the caller has been collected, or never was a LoginCallback, the answer is
                // dropped, but the screen still finishes.
                host?.get()?.onLoginSuccess(accountId, displayName, token, "", "33")
                finish()
            }

            override fun onCancel() {
                host?.get()?.onLoginCancel()
                finish()
            }

            override fun onError(message: String) {
                host?.get()?.onLoginError(message)
                finish()
            }
        })
    }

    companion object {
        /**
         * This reference is shared by every instance. It is weak, so this screen does not keep the
         * caller alive, and it is null when the caller is not a LoginCallback.
         */
        private var host: WeakReference<LoginCallback>? = null

        @JvmStatic
        fun start(activity: Activity) {
            host = (activity as? LoginCallback)?.let { WeakReference(it) }
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }
}

/*
 * Runs Telegram's login widget for the bot id in the app's meta-data and turns its outcome into an
 * activity result. The caller forwards that result to the companion onActivityResult, which passes
 * it on to a CallbackListener. Success carries "id", "name" and "hash" extras, and a cancel
 * carries nothing. An error uses RESULT_FIRST_USER with an "error" extra.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.account.session.CallbackListener
import com.account.session.ConfigHelper
import org.telegram.login.TelegramLogin

/**
 * Telegram sign-in (openType "32"): this screen runs Telegram's login widget and returns its answer
 * for result; onActivityResult(requestCode, resultCode, data, listener) hands it to the page's listener.
 */
class TGLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing Telegram_Bot_ID entry gives an empty bot id rather than null.
        val botId = ConfigHelper.getMetaData(this, "Telegram_Bot_ID") ?: ""
        TelegramLogin.auth(this, botId, object : TelegramLogin.Callback {
            override fun onAuthorized(id: String, name: String, hash: String) {
                setResult(RESULT_OK, Intent().putExtra("id", id).putExtra("name", name).putExtra("hash", hash))
                finish()
            }

            override fun onCancel() {
                setResult(RESULT_CANCELED)
                finish()
            }

            override fun onError(message: String) {
                setResult(RESULT_FIRST_USER, Intent().putExtra("error", message))
                finish()
            }
        })
    }

    companion object {
        const val REQUEST_CODE = 1032

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, TGLoginActivity::class.java), REQUEST_CODE)
        }

        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, listener: CallbackListener) {
            // The caller can forward every result here, because results with any code other than
            // 1032 are ignored.
            if (requestCode != REQUEST_CODE) return
            when (resultCode) {
                // Absent extras or a null Intent become empty strings, so the listener gets
                // non-null values, with an empty fourth argument and type "32".
                RESULT_OK -> listener.onRequest(data?.getStringExtra("id") ?: "", data?.getStringExtra("name") ?: "",
                    data?.getStringExtra("hash") ?: "", "", "32")
                // A cancel reports only the type "32", while an error goes to onResult with its
                // message.
                RESULT_CANCELED -> listener.onError("32")
                else -> listener.onResult("32", data?.getStringExtra("error") ?: "")
            }
        }
    }
}

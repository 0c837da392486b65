/*
 * Binds an email to the signed-in account (a guest's, or one from the user centre): the email, the
 * code mailed to it (type 2, a new email) and a password. The account is then read again with the
 * saved token (AccountApi.loginWithToken stores it), so AppConfigHolder holds it as the server now
 * has it (a guest no more), and an SdkEvent tells the login screen, which waits for it on the
 * guest-bind path, that the bind is done.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.account.session.AccountApi
import com.account.session.ApiCallback
import com.account.session.ApiError
import com.account.session.AppConfigHolder
import com.account.session.DebouncedClickListener
import com.account.session.LoginFormHelper
import com.account.session.SdkEvent
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class BindEmailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BindEmailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_bind_email)
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
        val form = LoginFormHelper(this, window.decorView)
        form.setSendCodeListener(DebouncedClickListener { sendCode(form) })
        form.setSubmitListener(DebouncedClickListener { bind(form) })
    }

    private fun sendCode(form: LoginFormHelper) {
        val email = form.email
        if (email.isEmpty()) return
        showLoading()
        AccountApi.sendEmailCode(email, 2, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                form.startCountdown(60)
            }

            override fun onFailed(error: ApiError) {
                dismissLoading()
                form.resetSendCodeButton()
                showToast(error.msg)
            }
        })
    }

    /** Each getter shows its own message and gives "" for a field that is empty or malformed. */
    private fun bind(form: LoginFormHelper) {
        val email = form.email
        if (email.isEmpty()) return
        val code = form.code
        if (code.isEmpty()) return
        val password = form.password
        if (password.isEmpty()) return
        showLoading()
        val reloaded = object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                EventBus.getDefault().post(SdkEvent())
                finish()
            }

            override fun onFailed(error: ApiError) {
                dismissLoading()
                showToast(error.msg)
            }
        }
        AccountApi.bindEmail(email, code, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) = AccountApi.loginWithToken(AppConfigHolder.authToken ?: "", reloaded)

            override fun onFailed(error: ApiError) = reloaded.onFailed(error)
        })
    }
}

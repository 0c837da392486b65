/*
 * Requests an email verification code through AccountApi and reports the outcome to the
 * EmailCodeView held by ListenerHolder. It echoes back the email and type so the view can tell
 * requests apart.
 */
package com.account.session

import org.json.JSONObject

abstract class EmailCodePresenter(view: EmailCodeView) :
    ListenerHolder<EmailCodePresenter.EmailCodeView>(view) {
    fun requestVerificationCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The listener is nullable here, and a null listener drops the result.
                listener?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                listener?.onCodeFailed(email, type, error.msg)
            }
        })
    }

    interface EmailCodeView {
        fun onCodeSent(email: String, type: Int)
        fun onCodeFailed(email: String, type: Int, error: String)
    }
}

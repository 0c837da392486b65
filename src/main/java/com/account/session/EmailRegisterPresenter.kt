/*
 * Forwards email registration and verification-code requests to AccountApi and passes each
 * asynchronous outcome to the RegisterView held by ListenerHolder. Each request has its own
 * success and failure callbacks, so code and registration results never mix, and when view is null
 * the outcome is dropped.
 */
package com.account.session

import org.json.JSONObject

class EmailRegisterPresenter(view: RegisterView) : ListenerHolder<EmailRegisterPresenter.RegisterView>(view) {

    interface RegisterView {
        fun onRegisterSuccess()
        fun onRegisterFailed(error: ApiError)
        fun onCodeSent()
        fun onCodeFailed(error: ApiError)
    }

    fun registerWithEmail(email: String, code: String, password: String) {
        AccountApi.register(email, password, code, null, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onRegisterSuccess()
            }
            override fun onFailed(error: ApiError) {
                listener?.onRegisterFailed(error)
            }
        })
    }

    /**
     * type is passed to AccountApi unchanged, and success or failure is reported the same way for
     * every type.
     */
    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onCodeSent()
            }
            override fun onFailed(error: ApiError) {
                listener?.onCodeFailed(error)
            }
        })
    }
}

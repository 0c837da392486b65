/*
 * Extends the email-code presenter with a step that checks an emailed code against the server and
 * reports the outcome to the view.
 */
package com.account.session

import org.json.JSONObject

class ChangeEmailPresenter(view: ChangeEmailView) : EmailCodePresenter(view) {

    fun verifyEmailCode(email: String, code: String) {
        val params = HashMap<String, Any>()
        params["email"] = email
        params["code"] = code
        // The server receives this sendType value unchanged.
        params["sendType"] = 3
        HttpClient.post("/v1/user/ckMailCode", params, object : ApiCallback<JSONObject> {
            // The response body is not read; any success simply counts as a verified code.
            override fun onSuccess(result: JSONObject) {
                (listener as ChangeEmailView?)?.onCodeVerified()
            }

            override fun onFailed(error: ApiError) {
                (listener as ChangeEmailView?)?.showError(error.msg)
            }
        })
    }

    interface ChangeEmailView : EmailCodePresenter.EmailCodeView {
        fun onCodeVerified()
        fun showError(msg: String)
    }
}

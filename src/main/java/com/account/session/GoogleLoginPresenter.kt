package com.account.session

import org.json.JSONObject

/**
 * GoogleLoginActivity's logins: autoLogin with the saved token (onLoginFinished, or onLoginFailed
 * so the activity falls back to the Google sign-in), and login with the Google token (onLoginSuccess
 * or onLoginError).
 */
class GoogleLoginPresenter(view: GoogleLoginView) : ListenerHolder<GoogleLoginPresenter.GoogleLoginView>(view) {

    interface GoogleLoginView {
        fun onLoginSuccess()
        fun onLoginFinished()
        fun onLoginFailed(msg: String)
        fun onLoginError(msg: String)
    }

    fun autoLogin(authToken: String) {
        AccountApi.loginWithToken(authToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onLoginFinished()
            }

            override fun onFailed(error: ApiError) {
                listener?.onLoginFailed(error.msg)
            }
        })
    }

    fun login(token: String?, userOpenId: String?, name: String?) {
        AccountApi.client.request("8", token ?: "", userOpenId ?: "", name ?: "", "", object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AppConfigHolder.parseLoginData(result.optString("data"), "8")
                listener?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                listener?.onLoginError(error.msg)
            }
        })
    }
}

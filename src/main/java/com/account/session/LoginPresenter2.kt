/*
 * Runs login and email-code requests and reports each result to the LoginView held by
 * ListenerHolder. Every callback goes through listener?, so a result is dropped while no listener
 * is held.
 */
package com.account.session

import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject

class LoginPresenter2(
    view: LoginView
) : ListenerHolder<LoginPresenter2.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginError(message: String)
        fun onEmailCodeSent(email: String, type: Int)
        fun onEmailCodeFailed(email: String, type: Int, message: String)
        fun onAuthTokenError(message: String)
    }

    /**
     * Logs in with an account name and oauth code; on success the "data" field is parsed into
     * AppConfigHolder before the view is told.
     */
    fun loginByAccount(account: String, code: String) {
        val params = hashMapOf<String, Any>(
            "username" to account,
            "oauthCode" to code
        )
        // The "prereg" flag is sent only when AgreementHelper reports the agreement as accepted.
        if (AgreementHelper.isAgreed(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }

        HttpClient.post("/v1/user/loginByName", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AppConfigHolder.parseLoginData(result.optString("data"), "13")
                listener?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                listener?.onLoginError(error.msg)
            }
        })
    }

    fun loginByAuthToken(authToken: String) {
        // On success the loading indicator is hidden. The failure path hides it with the same
        // message that goes to the view, which is shown to the player.
        LoadingHelper.showLoading()
        // Token login parses no response data; success only hides loading and notifies the view.
        AccountApi.loginWithToken(authToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideLoading()
                listener?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoadingHelper.hideLoading(error.msg)
                listener?.onAuthTokenError(error.msg)
            }
        })
    }

    /**
     * The requested email and type are echoed back in both callbacks.
     */
    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onEmailCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                listener?.onEmailCodeFailed(email, type, error.msg)
            }
        })
    }
}

/*
 * Runs account actions for a LoginView held through ListenerHolder: token, password and
 * third-party login, registration, email codes, password reset and invite codes. Each method calls
 * AccountApi or HttpClient with an ApiCallback. Most show a LoadingHelper indicator first and hide
 * it in both branches, passing the error text on failure, before notifying the view. The view is
 * reached through the nullable listener, so a result is dropped whenever listener is null.
 */
package com.account.session

import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import org.json.JSONObject

class LoginPresenter(view: LoginView) : ListenerHolder<LoginPresenter.LoginView>(view) {

    interface LoginView {
        fun showMessage(message: String)
        fun onSendCodeSuccess(account: String, type: Int)
        fun onSendCodeFailed(account: String, type: Int, message: String)
        fun onLoginSuccess()
        fun onLoginFailed(message: String)
        fun onTokenLoginSuccess()
        fun onTokenLoginFailed(message: String)
    }

    /**
     * Failures here go to onTokenLoginFailed rather than onLoginFailed. AccountApi.loginWithToken
     * stores the login.
     */
    fun loginWithToken(authToken: String) {
        LoadingHelper.showLoading()
        AccountApi.loginWithToken(authToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideLoading()
                listener?.onTokenLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hideLoading(error.msg)
                listener?.onTokenLoginFailed(error.msg)
            }
        })
    }

    fun guestLogin() {
        LoadingHelper.showLoading()
        AccountApi.guestLogin(loginResult(HWLoginActivity.loginOpenType))
    }

    /**
     * A provider's token logs in (or creates) the account bound to it; the openType is recorded.
     */
    fun loginByOtherSdk(openType: String, userOpenId: String, name: String?, accessToken: String?, appToken: String?) {
        LoadingHelper.showLoading()
        AccountApi.client.request(openType, accessToken ?: "", userOpenId, name ?: "", appToken ?: "", loginResult(openType))
    }

    /**
     * Binds an email with its mailed code and a password to the signed-in (guest) account; the new
     * bind state is kept on the user before the view is told.
     */
    fun bindAccount(account: String, password: String, code: String?, areaCode: String?) {
        LoadingHelper.showLoading()
        AccountApi.bindEmail(account, code ?: "", password, bindResult())
    }

    /** A login's answer: the login is kept as the session, under its openType, before the view is told. */
    private fun loginResult(openType: String) = keptResult { AppConfigHolder.parseLoginData(it, openType) }

    /** A bind's answer: the new bind state is kept on the user before the view is told. */
    private fun bindResult() = keptResult { AppConfigHolder.parseBindData(it) }

    /** An answer whose data is kept before the view is told; a failure is shown and passed on. */
    private fun keptResult(keep: (data: String) -> Unit) = object : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            LoadingHelper.hideLoading()
            keep(result.optString("data"))
            listener?.onLoginSuccess()
        }
        override fun onFailed(error: ApiError) {
            LoadingHelper.hideLoading(error.msg)
            listener?.onLoginFailed(error.msg)
        }
    }

    /**
     * Asks whether an account with this email exists; only a refusal is shown.
     */
    fun checkAccount(account: String) {
        AccountApi.checkAccount(account, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {}
            override fun onFailed(error: ApiError) {
                listener?.showMessage(error.msg)
            }
        })
    }

    fun fetchUserInfo() {
        LoadingHelper.showLoading()
        AccountApi.fetchUserInfo(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideLoading()
                listener?.onLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hideLoading(error.msg)
                listener?.onLoginFailed(error.msg)
            }
        })
    }

    fun bindThirdAccount(openType: String, userOpenId: String, extra: String?, accessToken: String, appToken: String) {
        LoadingHelper.showLoading()
        AccountApi.bindThirdAccount(openType, userOpenId, extra, accessToken, appToken, bindResult())
    }

    /**
     * Sends an empty uid when no user is loaded. This method shows no loading indicator, and
     * failures are posted on the EventBus as LoginFailedEvent instead of reaching the view.
     */
    fun activateInviteCode(code: String) {
        HttpClient.post("/v1/auth/activePlayer", HashMap<String, String?>().apply {
            put("activeCode", code)
            put("uid", AppConfigHolder.userData?.uid ?: "")
        }, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                EventBus.getDefault().post(LoginFailedEvent("action.active_invite_code", error.msg))
            }
        })
    }

    fun login(account: String, password: String) {
        LoadingHelper.showLoading()
        AccountApi.loginWithPassword(account, password, loginResult(HWLoginActivity.loginOpenType))
    }

    /**
     * Passes the email and type back to the view in both branches, so it can tell which request
     * finished. No loading indicator is shown.
     */
    fun sendCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onSendCodeSuccess(email, type)
            }
            override fun onFailed(error: ApiError) {
                listener?.onSendCodeFailed(email, type, error.msg)
            }
        })
    }

    /**
     * agreement is not sent to the server. On success it is shown through AgreementHelper before
     * the view is told, and only when it is non-empty.
     */
    fun register(inviteCode: String?, email: String, agreement: String?, password: String, code: String?) {
        LoadingHelper.showLoading()
        AccountApi.register(email, password, code, inviteCode, keptResult { data ->
            if (!agreement.isNullOrEmpty()) {
                AgreementHelper.showAgreement(SDKImpl.getInstance().getContext(), agreement)
            }
            AppConfigHolder.parseLoginData(data, HWLoginActivity.loginOpenType)
        })
    }

    /**
     * Shows no loading indicator, and reports the result straight to the view.
     */
    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        AccountApi.resetPassword(email, verifyNumber, newPassword, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AppConfigHolder.parseLoginData(result.optString("data"), HWLoginActivity.loginOpenType)
                listener?.onLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                listener?.onLoginFailed(error.msg)
            }
        })
    }
}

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
import org.json.JSONObject

class LoginPresenter(view: LoginView) : ListenerHolder<LoginView>(view) {

    interface LoginView {
        fun showMessage(message: String)
        fun onEmailCodeSent(email: String, type: Int)
        fun onEmailCodeFailed(email: String, type: Int, message: String)
        fun onRequestSuccess()
        fun onFailure(message: String)
    }

    /**
     * Failures here go to showMessage rather than onFailure.
     */
    fun loginByToken(authToken: String) {
        LoadingHelper.showLoading()
        AccountApi.loginWithToken(authToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideLoading()
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hideLoadingWithError(error.msg)
                listener?.showMessage(error.msg)
            }
        })
    }

    fun fetchUserInfo() {
        LoadingHelper.showUserInfoLoading()
        AccountApi.fetchUserInfo(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideUserInfoLoading()
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hideUserInfoLoadingWithError(error.msg)
                listener?.onFailure(error.msg)
            }
        })
    }

    /**
     * The loading indicator is keyed by openType, so it is shown and hidden with the same value.
     */
    fun bindThirdAccount(openType: String, userOpenId: String, extra: String?, accessToken: String, appToken: String) {
        LoadingHelper.showThirdPartyLoading(openType)
        AccountApi.bindThirdAccount(openType, userOpenId, extra, accessToken, appToken, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideThirdPartyLoading(openType)
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hideThirdPartyLoadingWithError(openType, error.msg)
                listener?.onFailure(error.msg)
            }
        })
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
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                EventBus.getDefault().post(LoginFailedEvent("action.active_invite_code", error.msg))
            }
        })
    }

    fun loginWithPassword(account: String, password: String) {
        LoadingHelper.showPasswordLoginLoading()
        AccountApi.loginWithPassword(account, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hidePasswordLoginLoading()
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hidePasswordLoginLoadingWithError(error.msg)
                listener?.onFailure(error.msg)
            }
        })
    }

    /**
     * Passes the email and type back to the view in both branches, so it can tell which request
     * finished. No loading indicator is shown.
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

    /**
     * agreement is not sent to the server. On success it is shown through AgreementHelper before
     * the view is told, and only when it is non-empty.
     */
    fun register(email: String, password: String, inviteCode: String?, agreement: String?) {
        LoadingHelper.showRegisterLoading()
        AccountApi.register(email, password, inviteCode, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingHelper.hideRegisterLoading()
                if (!agreement.isNullOrEmpty()) {
                    AgreementHelper.showAgreement(SDKImpl.FHZ().CNL(), agreement)
                }
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                LoadingHelper.hideRegisterLoadingWithError(error.msg)
                listener?.onFailure(error.msg)
            }
        })
    }

    /**
     * Shows no loading indicator, and reports the result straight to the view.
     */
    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        AccountApi.resetPassword(email, verifyNumber, newPassword, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onRequestSuccess()
            }
            override fun onFailed(error: ApiError) {
                listener?.onFailure(error.msg)
            }
        })
    }
}

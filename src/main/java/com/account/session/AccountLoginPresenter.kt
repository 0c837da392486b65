/*
 * Drives the account login screen: each request method builds a form map, posts it through
 * HttpClient (or AccountApi for verification codes), reports progress to LoginTracker and notifies
 * the attached LoginView. A successful login stores the server's JSON in loginResult and records
 * an open type. getUserId and persistLoginData later read that stored state. Until a request
 * succeeds, loginResult is null and persisting does nothing, so callers should wait for
 * onLoginSuccess first.
 */
package com.account.session

import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.LoginData

import org.json.JSONObject

class AccountLoginPresenter(view: LoginView) : ListenerHolder<AccountLoginPresenter.LoginView>(view) {

    /**
     * Raw response from the last successful login or password reset; its "data" string field is
     * what getUserId and persistLoginData parse.
     */
    private var loginResult: JSONObject? = null
    /**
     * Open type stored with the login data: "1" after guest registration, "13" after name login or
     * password reset, or the caller's value for third-party login.
     */
    private var openType: String = ""
    /**
     * These four hold the last third-party login inputs and are written only by loginByOtherSdk.
     */
    private var userOpenId: String = ""
    private var otherAccountName: String = ""
    private var accessToken: String = ""
    private var appToken: String = ""

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginFailed(message: String)
        fun onVerifyCodeSent(email: String, type: Int)
        fun onVerifyCodeFailed(email: String, type: Int, message: String)
    }

    /**
     * Looked up on every access; when getListener returns null, each view call below is skipped
     * without error.
     */
    private val view: LoginView? get() = getListener()

    fun registerVisitor() {
        LoginTracker.onGuestLoginStart()
        val params = HashMap<String, String>()
        // The prereg flag is added only when AgreementHelper reports agreement for the SDK
        // context; otherwise the key is left out of the map entirely.
        if (AgreementHelper.isAgreed(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }
        HttpClient.post("/v1/user/registerVisitor", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                openType = "1"
                loginResult = data
                LoginTracker.onGuestLoginSuccess()
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.onGuestLoginFailed(error.msg)
                view?.onLoginFailed(error.msg)
            }
        })
    }

    fun loginByName(account: String, password: String) {
        LoginTracker.onEmailLoginStart()
        val params = HashMap<String, String>()
        params["username"] = account
        // The password is sent as the output of ConfigHelper.getMD5Str rather than as typed;
        // resetPasswordByEmail treats newPassword the same way.
        params["password"] = ConfigHelper.getMD5Str(password)
        if (AgreementHelper.isAgreed(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }
        HttpClient.post("/v1/user/loginByName", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                openType = "13"
                loginResult = data
                LoginTracker.onEmailLoginSuccess()
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.onEmailLoginFailed(error.msg)
                view?.onLoginFailed(error.msg)
            }
        })
    }

    fun loginByOtherSdk(openType: String, userOpenId: String, nickName: String?, accessToken: String, appToken: String) {
        // Inside this method openType is the parameter, which shadows the field, and the callbacks
        // capture the parameter. The fields are written before the request, so they already hold
        // these values on success and stay set even if the request fails.
        this.openType = openType
        this.userOpenId = userOpenId
        this.otherAccountName = nickName ?: ""
        this.accessToken = accessToken
        this.appToken = appToken

        LoginTracker.onThirdLoginAuthStart(openType)

        val params = HashMap<String, String>()
        params["openType"] = openType
        params["userOpenId"] = userOpenId
        params["otherAccountName"] = nickName ?: ""
        params["access_token"] = accessToken
        params["appToken"] = appToken

        // For these open types appToken carries the MAC key or the code verifier instead
        if (openType == "21") {
            // Example: openType "21" with appToken "abc" sends mac_key=abc and an empty appToken,
            // while "27" sends code_verifier=abc instead.
            params["mac_key"] = appToken
            params["appToken"] = ""
        } else if (openType == "27") {
            params["code_verifier"] = appToken
            params["appToken"] = ""
        } else if (openType == "17") {
            // Type "17" keeps appToken as given and only adds oauthType.
            params["oauthType"] = "Oauth2"
        }

        if (AgreementHelper.isAgreed(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }

        HttpClient.post("/v1/user/userLoginByOtherSdk", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                loginResult = data
                LoginTracker.onThirdLoginAuthSuccess(openType)
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.onThirdLoginAuthFailed(openType, error.msg)
                view?.onLoginFailed(error.msg)
            }
        })
    }

    fun sendVerifyCode(email: String, codeType: Int) {
        // Only the view is told: there is no tracker event and no change to loginResult or
        // openType. The email and codeType are echoed back so the view can match the answer to its
        // request.
        AccountApi.sendEmailCode(email, codeType, object : ApiCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onVerifyCodeSent(email, codeType)
            }

            override fun onFailed(error: ApiError) {
                view?.onVerifyCodeFailed(email, codeType, error.msg)
            }
        })
    }

    fun resetPasswordByEmail(email: String, verifyNumber: String, newPassword: String) {
        LoginTracker.onResetPasswordStart()
        val params = HashMap<String, String>()
        params["email"] = email
        params["code"] = verifyNumber
        params["newPassword"] = ConfigHelper.getMD5Str(newPassword)

        HttpClient.post("/v1/user/findPassByEmail", params, object : ApiCallback<JSONObject> {
            // A successful reset counts as a login: the response replaces loginResult, openType
            // becomes "13", and the view receives onLoginSuccess rather than a separate reset
            // callback.
            override fun onSuccess(data: JSONObject) {
                LoginTracker.onResetPasswordSuccess()
                openType = "13"
                loginResult = data
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.onResetPasswordFailed(error.msg)
                view?.onLoginFailed(error.msg)
            }
        })
    }

    fun getUserId(): String {
        // Parses the "data" string field into LoginData and reads userData.uid. With no stored
        // result, a missing field or any exception during parsing, the method returns "".
        val data = loginResult?.let {
            try {
                Gson().fromJson(it.optString("data"), LoginData::class.java).userData?.uid
            } catch (e: Exception) {
                null
            }
        }
        return data ?: ""
    }

    fun persistLoginData() {
        loginResult?.let {
            // Passes whatever open type is current, so a login flow or setOpenType must have set
            // it first; nothing happens while loginResult is null.
            AppConfigHolder.parseLoginData(it.optString("data"), openType)
        }
    }

    /**
     * Lets a caller install a result without a request; pair it with setOpenType so that
     * persistLoginData records the matching type.
     */
    fun setLoginResult(json: JSONObject?) {
        loginResult = json
    }

    fun setOpenType(type: String) {
        openType = type
    }
}

package com.account.session

import com.google.gson.Gson
import com.torrora.android.sdk.http.bean.Agreement
import org.json.JSONObject

/** The account server's requests, one per purpose; callers parse the answers. */
object AccountApi {

    /** Third-party and saved-token logins, in the two forms ApiRequester calls. */
    @JvmField
    val client = Client()

    class Client {
        fun request(authToken: String, callback: ApiCallback<JSONObject>) {
            loginWithToken(authToken, callback)
        }

        /** The same fields AccountLoginPresenter.loginByOtherSdk sends: log is the provider's user id. */
        fun request(openType: String, token: String, log: String, name: String, appToken: String, callback: ApiCallback<JSONObject>) {
            HttpClient.post("/v1/user/userLoginByOtherSdk", mapOf(
                "openType" to openType, "access_token" to token, "userOpenId" to log,
                "otherAccountName" to name, "appToken" to appToken
            ), callback)
        }
    }

    /** Binds an email (with the code mailed to it) and a password to the signed-in account. */
    fun bindEmail(email: String, code: String, password: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/auth/bindMail", mapOf(
            "authToken" to (AppConfigHolder.authToken ?: ""), "email" to email, "code" to code,
            "password" to ConfigHelper.getMD5Str(password)
        ), callback)
    }

    /** Binds a provider's account (the fields of its sign-in) to the signed-in account. */
    fun bindThirdAccount(openType: String, userOpenId: String, extra: String?, accessToken: String, appToken: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/auth/bindOtherSdk", mapOf(
            "authToken" to (AppConfigHolder.authToken ?: ""), "openType" to openType, "userOpenId" to userOpenId,
            "otherAccountName" to (extra ?: ""), "access_token" to accessToken, "appToken" to appToken
        ), callback)
    }

    fun changePassword(oldPassword: String, newPassword: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/auth/changePassword", mapOf(
            "authToken" to (AppConfigHolder.authToken ?: ""), "oldPassword" to ConfigHelper.getMD5Str(oldPassword),
            "newPassword" to ConfigHelper.getMD5Str(newPassword)
        ), callback)
    }

    /** Deletes the signed-in account (or starts its trash time, as the product is set). */
    fun destroyAccount(callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/auth/destroyAccount", mapOf("authToken" to (AppConfigHolder.authToken ?: "")), callback)
    }

    fun loadInitData(callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/system/init", emptyMap<String, String>(), callback)
    }

    /** Fills AppConfigHolder.agreement; a failure leaves it as it was. */
    fun loadAgreement() {
        HttpClient.post("/v1/system/agreement", emptyMap<String, String>(), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AppConfigHolder.agreement = Gson().fromJson(result.optString("data"), Agreement::class.java)
            }

            override fun onFailed(error: ApiError) {}
        })
    }

    fun guestLogin(callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/registerVisitor", emptyMap<String, String>(), callback)
    }

    fun loginWithToken(authToken: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/autoLogin", mapOf("authToken" to authToken), callback)
    }

    fun loginWithPassword(account: String, password: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/loginByName", mapOf(
            "username" to account, "password" to ConfigHelper.getMD5Str(password)
        ), callback)
    }

    fun fetchUserInfo(callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/auth/getUserInfo", mapOf("uid" to (AppConfigHolder.userData?.uid ?: "")), callback)
    }
}

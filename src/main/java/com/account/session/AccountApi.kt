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

package com.account.session

import com.google.gson.Gson
import com.torrora.android.sdk.http.bean.Agreement
import org.json.JSONObject

/**
 * The account server's requests, one per purpose. Callers parse the answers; loginWithToken also
 * stores the session itself.
 */
object AccountApi {

    /** Third-party logins, in the form ApiRequester calls. */
    @JvmField
    val client = Client()

    class Client {
        /** The same fields AccountLoginPresenter.loginByOtherSdk sends: userOpenId is the provider's user id. */
        fun request(openType: String, token: String, userOpenId: String, name: String, appToken: String, callback: ApiCallback<JSONObject>) {
            val params = mutableMapOf(
                "openType" to openType, "access_token" to token, "userOpenId" to userOpenId,
                "otherAccountName" to name, "appToken" to appToken
            )
            // TapTap's appToken is its MAC key, TikTok's the PKCE code verifier; Play Games sends an OAuth 2 code.
            when (openType) {
                "21" -> { params["mac_key"] = appToken; params["appToken"] = "" }
                "27" -> { params["code_verifier"] = appToken; params["appToken"] = "" }
                "17" -> params["oauthType"] = "Oauth2"
            }
            HttpClient.post("/v1/user/userLoginByOtherSdk", params, callback)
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

    /**
     * Stores the login as the session before the caller hears of it. A saved-token login keeps
     * the open type of the login that made the token.
     */
    fun loginWithToken(authToken: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/autoLogin", mapOf("authToken" to authToken), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AppConfigHolder.parseLoginData(result.optString("data"), "")
                callback.onSuccess(result)
            }

            override fun onFailed(error: ApiError) = callback.onFailed(error)
        })
    }

    fun loginWithPassword(account: String, password: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/loginByName", mapOf(
            "username" to account, "password" to ConfigHelper.getMD5Str(password)
        ), callback)
    }

    fun fetchUserInfo(callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/auth/getUserInfo", mapOf("uid" to (AppConfigHolder.userData?.uid ?: "")), callback)
    }

    /** Mails a code to the email. Types: 1 register, 2 new email, 3 current email, 4 reset password. */
    fun sendEmailCode(email: String, type: Int, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/sendEmailCode", mapOf("email" to email, "type" to type), callback)
    }

    /** A new email account, answered with its login data; code is the mailed code when the product asks for one. */
    fun register(email: String, password: String, code: String?, inviteCode: String?, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/registerByEmail", mapOf(
            "email" to email, "password" to ConfigHelper.getMD5Str(password), "code" to code, "inviteCode" to inviteCode
        ), callback)
    }

    /** A new password with the code mailed for type 4, answered with the login data. */
    fun resetPassword(email: String, code: String, newPassword: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/findPassByEmail", mapOf(
            "email" to email, "code" to code, "newPassword" to ConfigHelper.getMD5Str(newPassword)
        ), callback)
    }

    /** Refused when no account has this name (email). */
    fun checkAccount(account: String, callback: ApiCallback<JSONObject>) {
        HttpClient.post("/v1/user/checkAccount", mapOf("username" to account), callback)
    }
}

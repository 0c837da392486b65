/*
 * Posts an authToken to the auto-login endpoint, stores the whole response with setData, and then
 * notifies the view. The stored JSON serves two readers: userId parses its "data" field with Gson,
 * and saveLogin hands the same field to AppConfigHolder. Both do nothing useful until a successful
 * response or a setData call has supplied data.
 */
package com.account.session

import com.google.gson.Gson
import com.torrora.android.sdk.http.bean.LoginData
import org.json.JSONObject
import java.util.HashMap

class AutoLoginPresenter(view: AutoLoginView) : ListenerHolder<AutoLoginPresenter.AutoLoginView>(view) {

    interface AutoLoginView {
        fun onAutoLoginSuccess()
        fun onAutoLoginFailed(error: ApiError)
    }

    private var data: JSONObject? = null

    /**
     * A parse failure, a missing userData or a null uid all give an empty string, never null.
     */
    val userId: String
        get() {
            if (data != null) {
                try {
                    val loginData = Gson().fromJson<LoginData>(data!!.optString("data"), LoginData::class.java)
                    val user = loginData?.userData
                    return user?.uid ?: ""
                } catch (ignored: Exception) {
                }
            }
            return ""
        }

    fun saveLogin() {
        if (data != null) {
            AppConfigHolder.parseLoginData(data!!.optString("data"), "")
        }
    }

    fun setData(json: JSONObject?) {
        this.data = json
    }

    fun autoLogin(authToken: String) {
        val params = HashMap<String, String>()
        params["authToken"] = authToken
        HttpClient.post("/v1/user/autoLogin", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setData(result)
                listener?.onAutoLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                listener?.onAutoLoginFailed(error)
            }
        })
    }
}

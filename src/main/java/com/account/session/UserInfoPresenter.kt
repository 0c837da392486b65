/*
 * Fetches user info for the uid in AppConfigHolder.userData and reports loaded or failed to a
 * UserInfoView. onUserInfoLoaded carries no data; the response's "data" field is handed only to
 * AppConfigHolder.parseUserCenterData.
 */
package com.account.session

import org.json.JSONObject

class UserInfoPresenter(
    view: UserInfoView
) : ListenerHolder<UserInfoPresenter.UserInfoView>(view) {

    /**
     * With no userData the request is never sent, and the view gets the fixed message "not login".
     */
    fun loadUserInfo() {
        val userData = AppConfigHolder.userData
        if (userData != null) {
            val params = hashMapOf<String, Any>(
                "uid" to userData.uid
            )
            HttpClient.post("/v1/auth/getUserInfo", params, object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    handleUserInfoResponse(result)
                }

                // A network or server failure passes only the error message, unlike a parse
                // failure, which passes the full response text.
                override fun onFailed(error: ApiError) {
                    listener?.onUserInfoFailed(error.msg)
                }
            })
        } else {
            listener?.onUserInfoFailed("not login")
        }
    }

    private fun handleUserInfoResponse(result: JSONObject) {
        val data = result.optString("data")
        // A successful call is not enough: the "data" field must also pass parseUserCenterData, or
        // the whole response text goes to onUserInfoFailed.
        if (AppConfigHolder.parseUserCenterData(data)) {
            listener?.onUserInfoLoaded()
        } else {
            listener?.onUserInfoFailed(result.toString())
        }
    }

    interface UserInfoView {
        fun onUserInfoLoaded()
        fun onUserInfoFailed(message: String)
    }
}

/*
 * Sends an email rebind request for the signed-in user and reports the result to its view.
 * rebindEmail puts the uid and the old and new email/code pairs into a form map and posts it. On
 * success, the response's data field goes to AppConfigHolder.parseLoginData before the view is
 * told. Both callbacks read listener when they run, so a detached view gets nothing.
 */
package com.account.session

import com.torrora.android.sdk.http.bean.UserData
import org.json.JSONObject

class EmailRebindPresenter(view: EmailRebindView) : EmailCodePresenter(view) {

    interface EmailRebindView : EmailCodePresenter.EmailCodeView {
        fun onRebindSuccess()
        fun onRebindFailed(error: String)
    }

    fun rebindEmail(
        oldEmail: String,
        oldCode: String,
        newEmail: String,
        newCode: String
    ) {
        val params = HashMap<String, String>()
        val userData: UserData? = AppConfigHolder.userData
        // With no user data held, the uid is still sent, with an empty value.
        params.put("uid", userData?.uid ?: "")
        params.put("email", oldEmail)
        params.put("code", oldCode)
        params.put("newEmail", newEmail)
        params.put("newCode", newCode)

        HttpClient.post("/v1/auth/reBindMail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AppConfigHolder.parseLoginData(result.optString("data"), "13")
                // listener is cast to EmailRebindView because the rebind callbacks exist only on that
                // subtype.
                (listener as EmailRebindView?)?.onRebindSuccess()
            }

            override fun onFailed(error: ApiError) {
                (listener as EmailRebindView?)?.onRebindFailed(error.msg)
            }
        })
    }
}

/*
 * Sends a password change through AccountApi and reports the result to ChangePasswordView.
 * Failures reach the view only as the error's msg text, so the code is never passed on.
 */
package com.account.session

import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView) : ListenerHolder<ChangePasswordPresenter.ChangePasswordView>(view) {

    interface ChangePasswordView {
        fun onPasswordChanged()
        fun showError(msg: String)
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        AccountApi.changePassword(oldPwd, newPwd, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onPasswordChanged()
            }
            override fun onFailed(error: ApiError) {
                listener?.showError(error.msg)
            }
        })
    }
}

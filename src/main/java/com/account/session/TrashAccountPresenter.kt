/*
 * Asks the server to delete the signed-in account and tells TrashAccountView the outcome; a
 * refusal keeps its code so the view can tell the ones it shows as an alert.
 */
package com.account.session

import org.json.JSONObject

class TrashAccountPresenter(view: TrashAccountView) : ListenerHolder<TrashAccountPresenter.TrashAccountView>(view) {

    interface TrashAccountView {
        fun onAccountDestroyed()
        fun onTrashFailed(code: Int, msg: String)
    }

    fun destroyAccount() {
        AccountApi.destroyAccount(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                listener?.onAccountDestroyed()
            }

            override fun onFailed(error: ApiError) {
                listener?.onTrashFailed(error.code, error.msg)
            }
        })
    }
}

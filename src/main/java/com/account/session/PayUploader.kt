package com.account.session

import org.json.JSONObject

/** Reports to the server what it must know of new users and payments. */
object PayUploader {
    /** Fire and forget: a failed upload is only logged. */
    fun uploadNewUser(uid: String, userName: String, openType: String) {
        HttpClient.post("/v1/user/uploadNewUser", mapOf("uid" to uid, "username" to userName, "openType" to openType),
            object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {}
                override fun onFailed(error: ApiError) {
                    android.util.Log.w("GSPayUploader", "uploadNewUser ${error.msg}")
                }
            })
    }
}

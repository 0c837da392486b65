package com.account.session

import com.android.billingclient.api.Purchase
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

    /** The Play public key purchases are rebuilt with, set at init from the init data; GooglePurchaseHelper refills it from the store. */
    private var key: String? = null

    fun getPublicKey(): String? = key

    fun setPublicKey(publicKey: String?) {
        key = publicKey
    }

    /** Fire and forget: reports a consumed Google purchase for the SDK order; a failure is only logged. */
    fun upload(
        amount: Double, productOrderId: String, orderId: String, goodsId: String?, orderSubject: String?,
        currency: String, purchase: Purchase, extra: Map<String, String>
    ) {
        val params = mapOf(
            "uid" to (AppConfigHolder.userData?.uid ?: ""), "productOrderId" to productOrderId,
            "orderId" to orderId, "goodsId" to goodsId, "subject" to orderSubject, "amount" to amount,
            "currency" to currency, "purchaseData" to purchase.originalJson, "signature" to purchase.signature
        ) + extra
        HttpClient.post("/v1/pay/uploadPayInfo", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {}
            override fun onFailed(error: ApiError) {
                android.util.Log.w("GSPayUploader", "upload $orderId ${error.msg}")
            }
        })
    }
}

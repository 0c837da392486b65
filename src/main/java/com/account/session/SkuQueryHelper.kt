/*
 * Looks up Play product details for a list of ids by opening a new BillingConnector on each call
 * and querying only once that connection succeeds. The query's response code then picks between
 * onSuccess with the list and onFail with the connector's message.
 */
package com.account.session

import android.content.Context
import com.android.billingclient.api.BillingClient

/**
 * Connects and looks the product ids up; a failed connection or query comes back through onFail.
 */
object SkuQueryHelper {

    interface SkuQueryCallback<T> {
        fun onSuccess(result: T)
        fun onFail(error: String)
    }

    fun query(context: Context, productIds: List<String>, callback: SkuQueryCallback<List<*>>) {
        val connector = BillingConnector()
        connector.connect(context, object : BillingConnector.BillingConnectCallback {
            override fun onConnectSuccess() {
                // Only BillingResponseCode.OK reaches onSuccess; every other code passes the
                // message to onFail, whatever list came back.
                connector.queryProductDetails(context, productIds) { code, list, message ->
                    if (code == BillingClient.BillingResponseCode.OK) callback.onSuccess(list) else callback.onFail(message)
                }
            }

            override fun onConnectError(message: String) {
                callback.onFail(message)
            }
        })
    }
}

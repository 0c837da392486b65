/*
 * Consumes a stored Google Play purchase once a BillingConnector connection comes up. A successful
 * consume uploads the pay info and deletes the saved purchase, while a failed consume or
 * connection only records the order id as finished.
 */
package com.account.session

import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.SDKImpl

class ConsumeOnConnect(
    private val billingConnector: BillingConnector,
    private val purchase: Purchase,
    private val orderId: String
) : BillingConnector.BillingConnectCallback {
    override fun onConnectSuccess() {
        billingConnector.consumePurchase(
            SDKImpl.getInstance().getContext(),
            purchase
        ) { success: Boolean, error: String ->
            if (success) {
                Log.d("GSSingleHelper", "consume success ")
                GooglePurchaseHelper.uploadPayInfo(purchase)
                GooglePurchaseHelper.removePurchase(orderId)
            } else {
                Log.d("GSSingleHelper", "consume failed $error")
                // The saved purchase JSON stays in storage on this path; only the finished-order
                // set changes.
                GooglePurchaseHelper.saveFinishedOrder(orderId)
            }
        }
    }

    override fun onConnectError(message: String) {
        Log.w("GSSingleHelper", "connect failed $message")
        GooglePurchaseHelper.saveFinishedOrder(orderId)
    }
}

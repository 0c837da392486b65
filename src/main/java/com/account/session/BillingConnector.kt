package com.account.session

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity

/**
 * One connection to Google Play Billing. Connect first; the other calls use the client that
 * connect made and answer on the main thread. A purchase flow's outcome goes to purchasesUpdatedListener.
 */
class BillingConnector(private val purchasesUpdatedListener: PurchasesUpdatedListener? = null) {

    interface BillingConnectCallback {
        fun onConnectSuccess()
        fun onConnectError(message: String)
    }

    private var client: BillingClient? = null

    fun connect(context: Context, callback: BillingConnectCallback) {
        val billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
        client = billingClient
        billingClient.startConnection { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback.onConnectSuccess()
            } else {
                callback.onConnectError(result.debugMessage)
            }
        }
    }

    /** Consumes every paid purchase the store still holds and uploads its pay info; unpaid ones wait. */
    fun queryPendingPurchases(context: Context) {
        client?.queryPurchasesAsync { _, purchases ->
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    consumePurchase(context, purchase) { success, _ ->
                        if (success) GooglePurchaseHelper.uploadPayInfo(purchase)
                    }
                }
            }
        }
    }

    fun launchBillingPage(activity: Activity) {
        GoogleBillingV5Activity.start(activity)
    }

    /** Opens Play's purchase flow for the product with the SDK order id as obfuscated profile id; false when it cannot start. */
    fun launchBillingFlow(activity: Activity, details: ProductDetails, orderId: String): Boolean {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product)).setObfuscatedProfileId(orderId).build()
        return client?.launchBillingFlow(activity, params)?.responseCode == BillingClient.BillingResponseCode.OK
    }

    fun consumePurchase(context: Context, purchase: Purchase, callback: (Boolean, String) -> Unit) {
        client?.consumeAsync(purchase.purchaseToken) { result, _ ->
            callback(result.responseCode == BillingClient.BillingResponseCode.OK, result.debugMessage)
        }
    }

    /** Looks all ids up in one request: (response code, details found, message). */
    fun queryProductDetails(context: Context, productIds: List<String>, callback: (Int, List<ProductDetails>, String) -> Unit) {
        client?.queryProductDetailsAsync(productIds) { result, list ->
            callback(result.responseCode, list, result.debugMessage)
        }
    }

    /** Looks each id up in its own request and answers once all have come back, in the order asked. */
    fun queryProductDetailsAlt(context: Context, productIds: List<String>, callback: (Int, List<ProductDetails>, String) -> Unit) {
        val found = arrayOfNulls<ProductDetails>(productIds.size)
        var left = productIds.size
        if (left == 0) callback(BillingClient.BillingResponseCode.OK, emptyList(), "")
        productIds.forEachIndexed { i, id ->
            queryProductDetails(context, listOf(id)) { code, list, message ->
                found[i] = list.firstOrNull()
                if (--left == 0) callback(code, found.filterNotNull(), message)
            }
        }
    }
}

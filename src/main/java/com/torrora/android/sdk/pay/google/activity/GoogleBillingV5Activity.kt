package com.torrora.android.sdk.pay.google.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.account.session.BillingConnector
import com.account.session.GooglePurchaseHelper
import com.account.session.OrderCache
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * The Google Billing page. GoogleBillingHelper opens it through start(activity). It buys the latest
 * order in OrderCache through Play's purchase flow; a paid purchase is saved, then consumed and
 * uploaded by GooglePurchaseHelper.consumeOrder. It closes when the flow ends, fails or finds no order.
 */
class GoogleBillingV5Activity : Activity() {

    private val connector = BillingConnector { result, purchases -> onPurchasesUpdated(result, purchases) }
    private lateinit var order: OrderCache.Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        order = OrderCache.getInstance().getLatestOrder() ?: return finish()
        connector.connect(this, object : BillingConnector.BillingConnectCallback {
            override fun onConnectSuccess() {
                connector.queryProductDetails(this@GoogleBillingV5Activity, listOf(order.goodsId)) { _, list, _ ->
                    val details = list.firstOrNull() ?: return@queryProductDetails finish()
                    // KRW mode uploads the Play price and currency.
                    order.googlePrice = details.priceAmountMicros / 1_000_000.0
                    order.googleCurrency = details.priceCurrencyCode
                    OrderCache.getInstance().saveOrder(order)
                    if (!connector.launchBillingFlow(this@GoogleBillingV5Activity, details, order.orderId)) finish()
                }
            }

            override fun onConnectError(message: String) {
                finish()
            }
        })
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val purchase = purchases?.firstOrNull()
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            GooglePurchaseHelper.savePurchase(order.orderId, purchase.originalJson)
            GooglePurchaseHelper.consumeOrder(order.orderId)
        }
        finish()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV5Activity::class.java))
        }
    }
}

/*
 * Keeps Google purchases in the "QG_Purchase" preference store, keyed by order id, next to a
 * "finish_order" set of order ids and a "public_key" entry. consumeOrder rebuilds a Purchase from
 * that store and hands it to ConsumeOnConnect, which calls back into uploadPayInfo, removePurchase
 * or saveFinishedOrder depending on the outcome. savePurchase must have run for an order id before
 * consumeOrder can consume it; otherwise the order is only marked finished.
 */
package com.account.session

import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.gamesdk.support.PreferenceHelper
import com.torrora.android.sdk.SDKImpl

object GooglePurchaseHelper {

    /**
     * Each call makes a fresh BillingConnector and connects it; the consume and its follow-up
     * happen asynchronously in ConsumeOnConnect.
     */
    fun consumeOrder(qkOrderId: String) {
        val purchase = loadPurchase(qkOrderId)
        if (purchase != null) {
            val billingConnector = BillingConnector()
            billingConnector.connect(
                SDKImpl.getInstance().getContext(),
                ConsumeOnConnect(billingConnector, purchase, qkOrderId)
            )
        } else {
            // Reached when there is no stored JSON, no public key, or the JSON fails to parse, so
            // nothing is consumed.
            saveFinishedOrder(qkOrderId)
        }
    }

    /**
     * An empty order id is ignored, so nothing is written under a blank key.
     */
    fun savePurchase(qkOrderId: String, purchaseJson: String) {
        if (!TextUtils.isEmpty(qkOrderId)) {
            Log.d("GSSingleHelper", "save purchase $purchaseJson")
            PreferenceHelper.put(
                SDKImpl.getInstance().getContext(),
                "QG_Purchase",
                qkOrderId,
                purchaseJson
            )
        }
    }

    /**
     * Reads the whole set, adds the id and writes the set back; an id already present leaves
     * storage untouched.
     */
    internal fun saveFinishedOrder(qkOrderId: String) {
        val finishSet = PreferenceHelper.getStringSet(
            SDKImpl.getInstance().getContext(),
            "QG_Purchase",
            "finish_order",
            mutableSetOf()
        )
        if (!finishSet.contains(qkOrderId)) {
            finishSet.add(qkOrderId)
            Log.d("GSSingleHelper", "recordFinishOrderId ${finishSet.toTypedArray().contentToString()}")
            PreferenceHelper.put(
                SDKImpl.getInstance().getContext(),
                "QG_Purchase",
                "finish_order",
                finishSet
            )
        }
    }

    fun removePurchase(qkOrderId: String?) {
        qkOrderId?.let {
            Log.d("GSSingleHelper", "rm purchase $qkOrderId")
            PreferenceHelper.remove(
                SDKImpl.getInstance().getContext(),
                "QG_Purchase",
                qkOrderId
            )
        }
    }

    /**
     * Returns null unless both the JSON stored under this order id and a public key are non-empty.
     */
    private fun loadPurchase(qkOrderId: String): Purchase? {
        val purchaseJson = PreferenceHelper.getString(
            SDKImpl.getInstance().getContext(),
            "QG_Purchase",
            qkOrderId,
            ""
        )
        // Fills PayUploader's key from the saved "public_key" entry only when PayUploader
        // currently has none.
        if (TextUtils.isEmpty(PayUploader.getPublicKey())) {
            PayUploader.setPublicKey(
                PreferenceHelper.getString(
                    SDKImpl.getInstance().getContext(),
                    "QG_Purchase",
                    "public_key",
                    ""
                )
            )
        }
        return if (!TextUtils.isEmpty(purchaseJson) && !TextUtils.isEmpty(PayUploader.getPublicKey())) {
            try {
                Log.d("GSSingleHelper", "sp have purchase $purchaseJson")
                Log.d("GSSingleHelper", "have pubKey ${PayUploader.getPublicKey()}")
                Purchase(purchaseJson, PayUploader.getPublicKey())
            } catch (e: Exception) {
                Log.e("GSSingleHelper", "new purchase ex:" + e.message)
                null
            }
        } else {
            null
        }
    }

    fun isOrderFinished(qkOrderId: String): Boolean {
        val finishSet = PreferenceHelper.getStringSet(
            SDKImpl.getInstance().getContext(),
            "QG_Purchase",
            "finish_order",
            mutableSetOf()
        )
        Log.d("GSSingleHelper", "orderIsFinish ${finishSet.toTypedArray().contentToString()}")
        return finishSet.contains(qkOrderId)
    }

    internal fun uploadPayInfo(purchase: Purchase) {
        Log.d("GSSingleHelper", "uploadPayInfo ${purchase.products[0]}")
        if (purchase.accountIdentifiers != null && !TextUtils.isEmpty(purchase.accountIdentifiers!!.obfuscatedProfileId)) {
            val orderId = purchase.accountIdentifiers!!.obfuscatedProfileId
            try {
                val latestOrder = OrderCache.getInstance().getLatestOrder()
                val storedOrder = OrderCache.getInstance().getOrder(orderId)
                // Falls back to the latest order when no product order id is cached for this profile id
                var productOrderId = storedOrder?.productOrderId
                if (storedOrder == null || productOrderId == null) {
                    productOrderId = latestOrder.productOrderId
                }
                // Amount and currency always come from the latest order: googlePrice and
                // googleCurrency when isKRW is true, and doubleAmount and suggestCurrency
                // otherwise.
                val paymentAmount = if (SdkConfig.getInstance().isKRW) {
                    latestOrder.googlePrice
                } else {
                    latestOrder.doubleAmount
                }
                val currencyCode = if (SdkConfig.getInstance().isKRW) {
                    latestOrder.googleCurrency
                } else {
                    latestOrder.suggestCurrency
                }
                PayUploader.upload(
                    paymentAmount, productOrderId!!, orderId ?: "", latestOrder.goodsId,
                    latestOrder.orderSubject, currencyCode!!, purchase, emptyMap<String, String>()
                )
                // Any exception skips this removal and is only logged; that includes a null
                // productOrderId or currencyCode reaching !!.
                OrderCache.getInstance().removeOrder(orderId)
            } catch (e: Exception) {
                Log.e("GSSingleHelper", "uploadPayInfo exception: " + e.message)
            }
        }
    }

}

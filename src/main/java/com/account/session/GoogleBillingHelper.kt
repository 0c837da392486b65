/*
 * Puts Google Billing access behind one switch, SdkConfig.getInstance().isGoogleBillingEnabled.
 * Every entry point except connectBilling checks it first and returns silently when it is off. Each
 * operation builds a new BillingConnector and connects. The follow-up step (pending-purchase
 * query, storefront launch or product lookup) runs only in the connect-success callback. The
 * product queries give their listener an empty list when connecting fails. The only shared state
 * is billingCheckPending, which limits connectBilling to a single attempt for the life of this
 * object.
 */
package com.account.session

import android.app.Activity
import android.content.Context
import com.gamesdk.support.PreferenceHelper
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity

object GoogleBillingHelper {

    /**
     * Starts true and is cleared by the first connectBilling call whatever happens in it, so every
     * later call does nothing.
     */
    private var billingCheckPending = true

    /**
     * Connects to Google Billing and, once connected, queries pending purchases.
     * First it sets and stores the Play public key the init data carries.
     */
    @Synchronized
    fun initialize(context: Context?) {
        // A disabled switch or a null context returns before any connection is made.
        if (!SdkConfig.getInstance().isGoogleBillingEnabled || context == null) {
            return
        }
        val publicKey = AppConfigHolder.initData.productConfig.publicKey
        PayUploader.setPublicKey(publicKey)
        PreferenceHelper.put(context, "QG_Purchase", "public_key", publicKey)
        val connector = BillingConnector()
        connector.connect(context, object : BillingConnector.BillingConnectCallback {
            override fun onConnectSuccess() {
                connector.queryPendingPurchases(context)
            }

            // Connect errors are ignored, so pending purchases are queried only after a successful
            // connection.
            override fun onConnectError(message: String) {
            }
        })
    }

    /**
     * Lazy billing page initialization.
     * Only runs on first call, and only if BillingClient is available.
     */
    fun connectBilling(activity: Activity?) {
        if (billingCheckPending) {
            try {
                // Checks for the billing library by class name. If it is absent,
                // ClassNotFoundException is caught and no connection is tried.
                Class.forName("com.android.billingclient.api.BillingClient")
                if (activity != null) {
                    val connector = BillingConnector()
                    connector.connect(activity, object : BillingConnector.BillingConnectCallback {
                        override fun onConnectSuccess() {
                            connector.launchBillingPage(activity)
                        }

                        override fun onConnectError(message: String) {
                        }
                    })
                }
            } catch (_: ClassNotFoundException) {
            }
            // Cleared after the check whether or not a connection was started, so only the very
            // first call can launch the page.
            billingCheckPending = false
        }
    }

    /**
     * Open the Google Billing storefront activity.
     */
    fun openBillingPage(activity: Activity) {
        if (SdkConfig.getInstance().isGoogleBillingEnabled) {
            // With billing disabled, a toast is shown instead of the activity.
            GoogleBillingV5Activity.start(activity)
        } else {
            ToastHelper.show(activity, "not found google billing sdk")
        }
    }

    /**
     * Query product details by SKU IDs with a simple list callback.
     */
    fun querySkuDetails(goodsIds: List<String>, listener: QueryGoogleSkuListener) {
        if (!SdkConfig.getInstance().isGoogleBillingEnabled) {
            return
        }
        SkuQueryHelper.query(SDKImpl.getInstance().getContext(), goodsIds, object : SkuQueryHelper.SkuQueryCallback<List<*>> {
            override fun onSuccess(result: List<*>) {
                listener.onResult(result)
            }

            override fun onFail(error: String) {
                // A failed query is reported as an empty list, so the listener gets a list on both
                // paths.
                listener.onResult(ArrayList())
            }
        })
    }

    /**
     * Query product details by SKU IDs for the v5 listener.
     */
    fun querySkuDetailsV5(goodsIds: List<String>, listener: QueryGoogleSkuV5Listener) {
        if (!SdkConfig.getInstance().isGoogleBillingEnabled) {
            return
        }

        val connector = BillingConnector()
        connector.connect(SDKImpl.getInstance().getContext(), object : BillingConnector.BillingConnectCallback {
            override fun onConnectSuccess() {
                // Only the middle callback argument, the list, is forwarded to the listener; the
                // other two are ignored.
                connector.queryProductDetails(SDKImpl.getInstance().getContext(), goodsIds) { _, list, _ ->
                    listener.onResult(list)
                }
            }

            override fun onConnectError(message: String) {
                // A connect failure is reported as an empty list rather than skipped.
                listener.onResult(ArrayList())
            }
        })
    }

    /**
     * Query product details by SKU IDs through the connector's alternate query.
     */
    fun queryProductDetailsV5(goodsIds: List<String>, listener: QueryGoogleSkuV5Listener) {
        if (!SdkConfig.getInstance().isGoogleBillingEnabled) {
            return
        }

        val connector = BillingConnector()
        connector.connect(SDKImpl.getInstance().getContext(), object : BillingConnector.BillingConnectCallback {
            override fun onConnectSuccess() {
                // Same flow as querySkuDetailsV5, but the lookup goes through
                // queryProductDetailsAlt.
                connector.queryProductDetailsAlt(SDKImpl.getInstance().getContext(), goodsIds) { _, list, _ ->
                    listener.onResult(list)
                }
            }

            override fun onConnectError(message: String) {
                listener.onResult(ArrayList())
            }
        })
    }
}

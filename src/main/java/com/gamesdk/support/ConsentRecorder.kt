/*
 * Records a privacy choice the player made as an analytics event, so that each change of consent
 * leaves a trace with both values.
 */
package com.gamesdk.support

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class ConsentRecorder private constructor() {

    companion object {
        private val instance = ConsentRecorder()

        @JvmStatic
        fun getInstance(): ConsentRecorder = instance
    }

    fun recordConsent(context: Context, hasConsentForAdsPersonalization: Boolean, hasConsentForDataUsage: Boolean) {
        FirebaseAnalytics.getInstance(context).logEvent("dma_consent", Bundle().apply {
            putBoolean("ad_personalization", hasConsentForAdsPersonalization)
            putBoolean("user_data", hasConsentForDataUsage)
        })
    }
}

/*
 * Hands the player's privacy choices to Firebase Analytics as its ad-personalisation and
 * ad-user-data consent.
 */
package com.gamesdk.support

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.torrora.android.sdk.SDKImpl

class ConsentUpdater private constructor() {

    companion object {
        private val instance = ConsentUpdater()

        @JvmStatic
        fun getInstance(): ConsentUpdater = instance
    }

    /**
     * Sets both Firebase consent types in one setConsent call: for example, (true, false) grants
     * ad personalisation and denies ad user data.
     */
    fun updateConsent(hasConsentForAdsPersonalization: Boolean, hasConsentForDataUsage: Boolean) {
        // Reads the context stored in SDKImpl, whose getContext force-unwraps it, so the SDK must
        // have been given an activity or context before this runs.
        FirebaseAnalytics.getInstance(SDKImpl.getInstance().getContext()).setConsent(
            mapOf(
                ConsentType.AD_PERSONALIZATION to status(hasConsentForAdsPersonalization),
                ConsentType.AD_USER_DATA to status(hasConsentForDataUsage)
            )
        )
    }

    private fun status(granted: Boolean) = if (granted) ConsentStatus.GRANTED else ConsentStatus.DENIED
}

package com.torrora.android.sdk.firebase

import com.gamesdk.support.PreferenceHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.torrora.android.sdk.SDKImpl

/**
 * Applies the DMA choice of the consent screens: tells Firebase Analytics to grant or deny every
 * consent type and stores the choice (1 enabled, 0 disabled) under SDK_DMA_OPTION / firebase,
 * where the config screen reads it back.
 */
class HWFirebaseManager private constructor() {

    fun setDMAConfig(enabled: Boolean) {
        val context = SDKImpl.getInstance().getContext()
        val status = if (enabled) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
        FirebaseAnalytics.getInstance(context).setConsent(FirebaseAnalytics.ConsentType.values().associateWith { status })
        PreferenceHelper.put(context, "SDK_DMA_OPTION", "firebase", if (enabled) 1 else 0)
    }

    companion object {
        private val instance = HWFirebaseManager()

        @JvmStatic
        fun getInstance(): HWFirebaseManager = instance
    }
}

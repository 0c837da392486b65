/*
 * Starts the Google Mobile Ads SDK, but only when the app declares an AdMob application ID in its
 * manifest meta-data and the SDK classes are present at runtime.
 */
package com.account.session

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

object AdMobInitializer {
    private var initialized = false

    fun initialize(context: Context) {
        val appId = ConfigHelper.getMetaData(context, "com.google.android.gms.ads.APPLICATION_ID")
        if (TextUtils.isEmpty(appId)) return
        try {
            // Checking for the class first means a missing ads library ends initialization quietly
            // instead of failing with NoClassDefFoundError at the call below.
            Class.forName("com.google.android.gms.ads.MobileAds")
        } catch (e: ClassNotFoundException) {
            Log.d("GSAdMobImpl", "no admob")
            return
        }
        MobileAds.initialize(context) { status ->
            onInitStatus(status)
        }
    }

    private fun onInitStatus(status: InitializationStatus) {
        Log.d("GSAdMobImpl", " init status ${status.adapterStatusMap.keys}")
        // Set from the completion callback, so it stays false until the SDK reports adapter
        // status.
        initialized = true
    }
}

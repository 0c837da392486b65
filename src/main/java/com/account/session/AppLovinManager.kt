/*
 * Starts the AppLovin SDK with MAX mediation only when three conditions hold: the SDK classes are
 * present, the Applovin_Enable config flag is true, and an SDK key is configured. If any of these
 * is missing, init returns quietly. Initialization finishes asynchronously, and its completion is
 * only logged.
 */
package com.account.session

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

object AppLovinManager {

    private var sdkEnabled = false

    fun init(context: Context) {
        try {
            // This is a presence probe: when the class is absent, Class.forName throws, and the
            // catch returns before any other AppLovin type is touched.
            Class.forName("com.applovin.sdk.AppLovinSdk")
            if (!ConfigHelper.getBoolean(context, "Applovin_Enable")) return
            sdkEnabled = true
        } catch (e: Exception) {
            Log.d("GSApplovin", "no sdk")
            return
        }
        val sdkKey = ConfigHelper.getString(context, "applovin.sdk.key")
        if (TextUtils.isEmpty(sdkKey)) return
        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey)
            .setMediationProvider("max")
            .setSegmentCollection(MaxSegmentCollection.builder().build())
            .build()
        AppLovinSdk.getInstance(context).initialize(initConfig) { onSdkInitialized(it) }
    }

    private fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        Log.d("GSApplovin", "init sdk success")
    }
}

package com.account.session

import android.content.Context
import com.appsflyer.AppsFlyerLib

/** Starts AppsFlyer with the init data's dev key; debug logging unless production. */
class AppsFlyerSdk private constructor() {

    fun init(context: Context, devKey: String, debug: Boolean) {
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(debug)
        appsFlyer.init(devKey, context.applicationContext).start(context.applicationContext)
    }

    companion object {
        private val instance = AppsFlyerSdk()

        fun getInstance(): AppsFlyerSdk = instance
    }
}

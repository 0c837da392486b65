package com.account.session

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig

/** Starts Adjust attribution with the init data's app token, in its sandbox unless production. */
class AdjustSdk private constructor() {

    fun init(context: Context, appToken: String, sandbox: Boolean) {
        val environment = if (sandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        Adjust.initSdk(AdjustConfig(context.applicationContext, appToken, environment))
    }

    companion object {
        private val instance = AdjustSdk()

        fun getInstance(): AdjustSdk = instance
    }
}

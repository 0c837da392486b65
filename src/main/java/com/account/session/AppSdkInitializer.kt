package com.account.session

import android.content.Context
import android.text.TextUtils

object AppSdkInitializer {

    fun initAdjust(context: Context) {
        val appToken = AppConfigHolder.getInitData().productConfig.evtTool?.adjustConfig?.appToken ?: ""
        val isProduction = AppConfigHolder.getInitData().productConfig.evtTool?.adjustConfig?.production == true
        if (!TextUtils.isEmpty(appToken)) {
            AdjustSdk.getInstance().init(context, appToken, !isProduction)
        }
    }

    fun initAnalyticsAndSupport(context: Context) {
        val devKey = AppConfigHolder.getInitData().productConfig.evtTool?.afConfig?.devKey ?: ""
        val isProduction = AppConfigHolder.getInitData().productConfig.evtTool?.afConfig?.production == true
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerSdk.getInstance().init(context, devKey, !isProduction)
        }

        val appkey = AppConfigHolder.getInitData().productConfig.evtTool?.aihelpConfig?.appkey ?: ""
        val appid = AppConfigHolder.getInitData().productConfig.evtTool?.aihelpConfig?.appid ?: ""
        val aihelpDomain = AppConfigHolder.getInitData().productConfig.evtTool?.aihelpConfig?.domain ?: ""
        if (!TextUtils.isEmpty(appkey)) {
            AIHelpInitializer.init(context, appkey, aihelpDomain, appid)
        }
    }
}

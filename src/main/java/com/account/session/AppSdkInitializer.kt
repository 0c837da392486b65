/*
 * Starts attribution and support SDKs from the product configuration in AppConfigHolder.initData.
 * Each SDK starts only when its key is non-empty, so a missing evtTool section or a missing key
 * skips it silently. The production flag is negated before being passed on, so an absent flag
 * passes true.
 */
package com.account.session

import android.content.Context
import android.text.TextUtils

object AppSdkInitializer {

    fun initAdjust(context: Context) {
        val appToken = AppConfigHolder.initData.productConfig.evtTool?.adjustConfig?.appToken ?: ""
        val isProduction = AppConfigHolder.initData.productConfig.evtTool?.adjustConfig?.production == true
        if (!TextUtils.isEmpty(appToken)) {
            AdjustSdk.getInstance().init(context, appToken, !isProduction)
        }
    }

    fun initAnalyticsAndSupport(context: Context) {
        val devKey = AppConfigHolder.initData.productConfig.evtTool?.afConfig?.devKey ?: ""
        val isProduction = AppConfigHolder.initData.productConfig.evtTool?.afConfig?.production == true
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerSdk.getInstance().init(context, devKey, !isProduction)
        }

        val appkey = AppConfigHolder.initData.productConfig.evtTool?.aihelpConfig?.appkey ?: ""
        val appid = AppConfigHolder.initData.productConfig.evtTool?.aihelpConfig?.appid ?: ""
        val aihelpDomain = AppConfigHolder.initData.productConfig.evtTool?.aihelpConfig?.domain ?: ""
        // AIHelp starts on appkey alone; an empty domain or appid is still passed through as "".
        if (!TextUtils.isEmpty(appkey)) {
            AIHelpInitializer.init(context, appkey, aihelpDomain, appid)
        }
    }
}

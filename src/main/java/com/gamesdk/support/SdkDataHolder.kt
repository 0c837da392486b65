package com.gamesdk.support

import com.account.session.AppConfigHolder
import com.torrora.android.sdk.http.bean.InitData

/** Read access to what the init data brought for the SDK's own screens. */
object SdkDataHolder {
    @JvmStatic
    fun getConsentItems(): List<InitData.ConsentItem> = AppConfigHolder.consentItems
}

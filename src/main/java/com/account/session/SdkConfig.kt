/*
 * Holds the SDK settings read from ConfigHelper when the single instance is first built from
 * SDKImpl's context. getInstance creates it lazily and returns the same object after that. Most
 * settings are public vars that code can change at run time. Four are private and read only
 * through their methods.
 */
package com.account.session

import android.content.Context
import com.torrora.android.sdk.SDKImpl

/** The SDK's switches, read once from the assets settings (ConfigHelper). */
class SdkConfig private constructor(context: Context) {
    /**
     * HttpClient.post puts this in front of every request path. A missing ServerUrl leaves it
     * empty, so requests go to the bare path.
     */
    var serverUrl: String = ConfigHelper.getString(context, "ServerUrl") ?: ""
    @JvmField var skipAutoLoginDialog = ConfigHelper.getBoolean(context, "SkipAutoLoginDialog")
    @JvmField var simpleGuestBind = ConfigHelper.getBoolean(context, "SimpleGuestBind")
    var showLogo = ConfigHelper.getBoolean(context, "ShowLogo")
    var isHideEmailLogin = ConfigHelper.getBoolean(context, "HideEmailLogin")
    var isNoLoginView = ConfigHelper.getBoolean(context, "NoLoginView")
    private var noAutoLogin = ConfigHelper.getBoolean(context, "NoAutoLogin")
    private var facebookLargeBtn = ConfigHelper.getBoolean(context, "FacebookLargeBtn")
    private var loginServicesAndPrivacyPolicy = ConfigHelper.getBoolean(context, "ShowLoginServicesAndPrivacyPolicy")
    private var servicesAndPrivacyPolicy = ConfigHelper.getBoolean(context, "ShowServicesAndPrivacyPolicy")
    var isGoogleBillingEnabled = ConfigHelper.getBoolean(context, "GoogleBillingEnabled")
    var isKRW = ConfigHelper.getBoolean(context, "KRW")

    fun noAutoLogin(): Boolean = noAutoLogin

    fun showFacebookLargeBtn(): Boolean = facebookLargeBtn

    fun showLoginServicesAndPrivacyPolicy(): Boolean = loginServicesAndPrivacyPolicy

    fun showServicesAndPrivacyPolicy(): Boolean = servicesAndPrivacyPolicy

    companion object {
        private var instance: SdkConfig? = null

        /**
         * Built on the first call without locking, so two threads calling it at once could each
         * build an instance.
         */
        @JvmStatic
        fun getInstance(): SdkConfig =
            instance ?: SdkConfig(SDKImpl.getInstance().getContext()).also { instance = it }
    }
}

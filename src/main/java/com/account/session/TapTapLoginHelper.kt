/*
 * Connects TapTap sign-in to the account flow and reports every outcome to an EmptyResultListener,
 * tagged with the fixed code "21". init sets up the TapTap SDKs from values read through
 * ConfigHelper.getMetaData. login registers a fresh callback, then either answers at once from a
 * cached token or starts the TapTap login screen. The screen's result arrives later through
 * TapTapLoginCallback, which also updates the companion's isLoggedIn flag.
 */
package com.account.session

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginSdkConfig
import com.taptap.sdk.RegionType
import com.taptap.sdk.TapLoginHelper
import com.tds.common.TapCommon
import com.tds.common.entities.TapConfig

class TapTapLoginHelper {
    fun login(activity: Activity, listener: EmptyResultListener?) {
        TapLoginHelper.registerLoginCallback(TapTapLoginCallback(listener))
        TapLoginHelper.getCurrentAccessToken()
        // An existing access token short-circuits the flow: the listener gets the cached profile
        // name, access_token and mac_key, and no login screen is shown.
        if (TapLoginHelper.getCurrentAccessToken() != null) {
            val profile = TapLoginHelper.getCurrentProfile()
            if (listener != null) {
                listener.onRequest("null", profile.name, TapLoginHelper.getCurrentAccessToken().access_token, TapLoginHelper.getCurrentAccessToken().mac_key, "21")
            }
            return
        }
        // Requests only the public_profile scope. The outcome comes back asynchronously through
        // the callback registered above.
        TapLoginHelper.startTapLogin(activity, arrayOf("public_profile"))
    }

    private class TapTapLoginCallback(var listener: EmptyResultListener?) :
        TapLoginHelper.TapLoginResultCallback {
        /**
         * Uses the token handed to the callback rather than the current one, and passes the
         * literal "null" as the first argument, the same as the cached-token path in login.
         */
        override fun onLoginSuccess(currentAccessToken: AccessToken) {
            Log.d("GSTapTapLoginManager", "TapTap authorization succeed")
            setLoggedIn(true)
            val profile = TapLoginHelper.getCurrentProfile()
            if (listener != null) {
                listener!!.onRequest(
                    "null",
                    profile.name,
                    currentAccessToken.access_token,
                    currentAccessToken.mac_key,
                    "21"
                )
            }
        }

        /**
         * Cancel and error reach different listener methods: onError gets only the code, while
         * onResult gets the code and the error message.
         */
        override fun onLoginCancel() {
            setLoggedIn(false)
            Log.d("GSTapTapLoginManager", "TapTap authorization cancelled")
            if (listener != null) {
                listener!!.onError("21")
            }
        }

        override fun onLoginError(accountGlobalError: AccountGlobalError) {
            setLoggedIn(false)
            Log.d(
                "GSTapTapLoginManager",
                "TapTap authorization failed. cause: ${accountGlobalError.message}"
            )
            if (listener != null) {
                listener!!.onResult("21", accountGlobalError.message)
            }
        }
    }

    companion object {
        private var isLoggedIn = false

        fun setLoggedIn(value: Boolean) {
            isLoggedIn = value
        }

        @JvmStatic
        fun init(context: Context) {
            // Without a client ID nothing is initialised. If the TapTap login class is not on the
            // classpath, init also returns quietly rather than failing at the calls below.
            val clientId = ConfigHelper.getMetaData(context, "TapTap_Client_ID")
            if (TextUtils.isEmpty(clientId)) {
                return
            }
            try {
                Class.forName("com.taptap.sdk.TapLoginHelper")
            } catch (e: Exception) {
                return
            }
            val clientToken = ConfigHelper.getMetaData(context, "TapTap_Client_Token")
            // TapCommon is set up only when a client token is configured. Login initialisation
            // below runs either way.
            if (!TextUtils.isEmpty(clientToken)) {
                val config = TapConfig.Builder()
                    .withClientId(clientId)
                    .withClientToken(clientToken)
                    .withAppContext(context)
                    .withRegionType(1)
                    .build()
                TapCommon.init(config)
            }
            val loginConfig = LoginSdkConfig()
            loginConfig.regionType = RegionType.IO
            TapLoginHelper.init(context, clientId, loginConfig)
        }
    }
}

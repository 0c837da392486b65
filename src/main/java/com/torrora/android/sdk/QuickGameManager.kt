/*
 * The game's entry point: a single instance that routes calls to SDKImpl and the SDK's screens.
 * init must come first, because it records the activity and callback in SDKImpl and starts the
 * third-party services. Only when the init answer arrives are the login flags, consent items,
 * analytics and billing set up, and onInitFinished then reports the outcome. login and
 * enterUserCenter refresh SDKImpl's current activity before opening their screens. logout goes
 * through SDKImpl, which clears the user and saved token before the game hears onLogout.
 */
package com.torrora.android.sdk

import android.app.Activity
import com.account.session.AccountApi
import com.account.session.AdMobInitializer
import com.account.session.ApiCallback
import com.account.session.ApiError
import com.account.session.AppConfigHolder
import com.account.session.AppLovinManager
import com.account.session.AppSdkInitializer
import com.account.session.ConsentManager
import com.account.session.KakaoLoginHelper
import com.account.session.GoogleBillingHelper
import com.account.session.SwitchListenerHolder
import com.account.session.TapTapLoginHelper
import com.google.gson.Gson
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.listener.NewUserListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.json.JSONObject

/** What the game calls: init, login, logout. */
class QuickGameManager private constructor() {

    /**
     * What the SDK reports back to the game; init stores it in SDKImpl.callback.
     */
    interface SDKCallback {
        fun onInitFinished(initSuccess: Boolean, initMessage: String)
        /**
         * logUser is built from AppConfigHolder, and the holder carries the state code: 1 for
         * success, 2 for cancel, 3 for failure.
         */
        fun onLoginFinished(logUser: QGUserData?, processUserHolder: QGUserHolder)
        fun onLogout()
        fun onGooglePlaySub(googleOrderId: String, notifyJsonString: String, isSand: Boolean, isSuccess: Boolean)
    }

    /** Asks the server for the init data, keeps it, and answers onInitFinished. */
    fun init(activity: Activity, callback: SDKCallback) {
        val sdk = SDKImpl.getInstance()
        // setActivity also stores the application context that the calls below read through
        // getContext, so they would throw if they ran before this line.
        sdk.setActivity(activity)
        sdk.callback = callback
        // Consent gathering and the ad and login SDK setups are started before the init request is
        // sent.
        ConsentManager.gatherConsent(activity)
        AdMobInitializer.initialize(sdk.getContext())
        AppLovinManager.init(sdk.getContext())
        TapTapLoginHelper.init(sdk.getContext())
        KakaoLoginHelper.init(sdk.getContext())
        AccountApi.loadInitData(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The payload under "data" is parsed with Gson into InitData.
                val initData = Gson().fromJson(result.optString("data"), InitData::class.java)
                AppConfigHolder.initData = initData
                // Resets the static login flags from this answer, so the login screen's buttons
                // follow the latest init.
                InitData.applyLoginTypes(initData.loginTypes)
                AppConfigHolder.consentItems = initData.consentItems
                // Services configured from the init data start only on success. A failed init
                // skips all of them and reports false with the server's message.
                AppSdkInitializer.initAdjust(sdk.getContext())
                AppSdkInitializer.initAnalyticsAndSupport(sdk.getContext())
                AccountApi.loadAgreement()
                GoogleBillingHelper.initialize(activity)
                // onInitFinished(true) is called last, after every setup call above.
                callback.onInitFinished(true, "init success")
            }

            override fun onFailed(error: ApiError) {
                callback.onInitFinished(false, error.msg)
            }
        })
    }

    /** Opens the user centre over the game's activity. */
    fun enterUserCenter(activity: Activity) {
        // Refreshes the activity in SDKImpl, which showEmailBindChange opens on, before the screen
        // starts.
        SDKImpl.getInstance().setActivity(activity)
        UserCenterActivity.start(activity)
    }

    /** Opens the login screen, which tries the saved token first. */
    fun login(activity: Activity) {
        SDKImpl.getInstance().setActivity(activity)
        HWLoginActivity.launch(activity, true)
    }

    fun logout(activity: Activity) {
        SDKImpl.getInstance().logout(activity)
    }

    fun setNewUserListener(listener: NewUserListener?) {
        // A null listener clears the one set before.
        SDKImpl.getInstance().newUserListener = listener
    }

    fun setSwitchAccountEventTraceListener(listener: SwitchAccountEventTraceListener?) {
        // This listener is kept in SwitchListenerHolder rather than in SDKImpl; null clears it.
        SwitchListenerHolder.setListener(listener)
    }

    companion object {
        /**
         * Created eagerly; the private constructor leaves this as the only instance.
         */
        private val instance = QuickGameManager()

        @JvmStatic
        fun getInstance(): QuickGameManager = instance
    }
}

package com.torrora.android.sdk

import android.app.Activity
import android.content.Context
import com.account.session.AccountStore
import com.account.session.AppConfigHolder
import com.account.session.LoginFailedEvent
import com.account.session.SdkConfig
import com.torrora.android.sdk.listener.NewUserListener
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import org.greenrobot.eventbus.EventBus

/** The SDK's process-wide state: the app context, the game's activity and callback. */
class SDKImpl private constructor() {

    private var context: Context? = null
    private var activity: Activity? = null
    var callback: QuickGameManager.SDKCallback? = null
    /** The new-user listener the game handed in, or null. */
    var newUserListener: NewUserListener? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context = context!!

    fun getConfig(): SdkConfig = SdkConfig.getInstance()

    fun setActivity(activity: Activity) {
        init(activity)
        this.activity = activity
    }

    /** The activity the game last handed to the SDK, or the user centre after a tap on a row. */
    fun getActivity(): Activity = activity!!

    /** Opens EmailBindChangeActivity at that step on getActivity() (1: the email is bound). */
    fun showEmailBindChange(step: Int) {
        EmailBindChangeActivity.start(getActivity(), step)
    }

    /** State 1 hands the logged-in user along; 2 (cancel) and 3 (failure) only the holder. */
    fun loginFinishNotifyGame(userHolder: QGUserHolder) {
        AppConfigHolder.stateCode = userHolder.stateCode
        callback?.onLoginFinished(AppConfigHolder.toQGUserData(), userHolder)
    }

    /** Clears the user and the saved token, closes the SDK's screens and tells the game. */
    fun logout(activity: Activity) {
        setActivity(activity)
        AppConfigHolder.logout()
        AccountStore.clearLastAuthToken()
        EventBus.getDefault().post(LoginFailedEvent("action.logout"))
        callback?.onLogout()
    }

    companion object {
        private val instance = SDKImpl()

        @JvmStatic
        fun getInstance(): SDKImpl = instance
    }
}

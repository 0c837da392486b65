package com.account.session

import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener

/** The login-step listener the game handed in through QuickGameManager. */
object SwitchListenerHolder {
    private var listener: SwitchAccountEventTraceListener? = null

    fun getListener(): SwitchAccountEventTraceListener? = listener

    fun setListener(listener: SwitchAccountEventTraceListener?) {
        this.listener = listener
    }
}

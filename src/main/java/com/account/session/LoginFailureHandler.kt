package com.account.session

import android.app.Activity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity

/**
 * Offers help after a failed login: opens the help page the game set
 * (HWLoginActivity.pendingHelpLink).
 */
object LoginFailureHandler {
    fun show(activity: Activity, link: String) {
        WebActivity.start(activity, activity.getString(R.string.gs_login_help_title), link)
    }
}

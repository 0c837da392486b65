package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.vk.sdk.VKAuthActivity

/**
 * VK sign-in (openType "14"): opens VK's authorisation with request code 1211; the page's
 * onActivityResult reads "uid" and "token", or the cancel or "error".
 */
object VKLoginHelper {
    const val REQUEST_CODE = 1211

    @JvmStatic
    fun login(activity: Activity) {
        activity.startActivityForResult(Intent(activity, VKAuthActivity::class.java), REQUEST_CODE)
    }
}

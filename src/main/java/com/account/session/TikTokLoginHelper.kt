package com.account.session

import android.app.Activity
import android.content.Intent
import com.tiktok.sdk.TikTokAuthActivity

/**
 * TikTok sign-in (openType "27"): opens TikTok's authorisation with request code 1024; the page's
 * onActivityResult reads "Access_Token" and "Code_Verifier", or the cancel or "error".
 */
object TikTokLoginHelper {
    const val REQUEST_CODE = 1024

    fun login(activity: Activity) {
        activity.startActivityForResult(Intent(activity, TikTokAuthActivity::class.java), REQUEST_CODE)
    }
}

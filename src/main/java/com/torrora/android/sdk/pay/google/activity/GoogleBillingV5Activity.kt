package com.torrora.android.sdk.pay.google.activity

import android.app.Activity
import android.content.Intent

/**
 * The Google Billing page. GoogleBillingHelper opens it through CNL.HY9(activity).
 */
class GoogleBillingV5Activity : Activity() {

    companion object CNL {
        fun HY9(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV5Activity::class.java))
        }
    }
}

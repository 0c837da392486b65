package com.account.session

import android.content.Context
import com.gamesdk.support.PreferenceHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity

/** The player's tick on the agreement, kept across launches. */
object AgreementHelper {
    @JvmStatic
    fun isAgreed(context: Context): Boolean = PreferenceHelper.getBoolean(context, "gs_common_prefs", "agreement_checked", false)

    @JvmStatic
    fun setAgreed(context: Context, agreed: Boolean) {
        PreferenceHelper.put(context, "gs_common_prefs", "agreement_checked", agreed)
    }

    /** Opens the agreement text (or URL) under the service-agreement title. */
    @JvmStatic
    fun showAgreement(context: Context, agreement: String) {
        WebActivity.start(context, context.getString(R.string.qg_agreement_service), agreement)
    }
}

package com.account.session

import android.content.Context
import com.gamesdk.support.PreferenceHelper

/** The player's tick on the agreement, kept across launches. */
object AgreementHelper {
    @JvmStatic
    fun isAgreed(context: Context): Boolean = PreferenceHelper.getBoolean(context, "gs_common_prefs", "agreement_checked", false)

    @JvmStatic
    fun setAgreed(context: Context, agreed: Boolean) {
        PreferenceHelper.put(context, "gs_common_prefs", "agreement_checked", agreed)
    }
}

package com.account.session

import android.content.Context
import net.aihelp.init.AIHelpSupport

/** Starts the AIHelp support SDK with the init data's app key, domain and app id. */
object AIHelpInitializer {

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        AIHelpSupport.init(context.applicationContext, appKey, domain, appId)
    }
}

package com.account.session

import com.gamesdk.support.PreferenceHelper
import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.LastLoginInfo

/** The last login on this device and the email accounts used before. */
object AccountStore {
    private const val GROUP = "gs_last_login"

    fun getLastLoginInfo(): LastLoginInfo {
        val json = PreferenceHelper.getString(SDKImpl.getInstance().getContext(), GROUP, "info", null)
        return if (json == null) LastLoginInfo() else Gson().fromJson(json, LastLoginInfo::class.java)
    }

    /**
     * Records the login AppConfigHolder now holds. An empty openType is a saved-token login: the
     * open type of the login that made the token stays. An email account goes to the front of the
     * history, so the login page prefills the one used last.
     */
    fun recordOpenType(openType: String) {
        val info = getLastLoginInfo()
        info.authLogin = openType.isEmpty()
        if (openType.isNotEmpty()) info.lastOpenType = openType
        AppConfigHolder.authToken?.let { info.lastAuthToken = it }
        AppConfigHolder.userData?.let { user ->
            info.lastUserName = user.username
            if (openType == "13") info.historyAccount.run { remove(user.username); add(0, user.username) }
        }
        save(info)
    }

    /** Logout: the next login shows the login page; the last user name and the history stay. */
    fun clearLastAuthToken() {
        val info = getLastLoginInfo()
        info.lastAuthToken = ""
        save(info)
    }

    fun removeHistoryAccount(account: String) {
        val info = getLastLoginInfo()
        info.historyAccount.remove(account)
        save(info)
    }

    private fun save(info: LastLoginInfo) {
        PreferenceHelper.put(SDKImpl.getInstance().getContext(), GROUP, "info", Gson().toJson(info))
    }
}

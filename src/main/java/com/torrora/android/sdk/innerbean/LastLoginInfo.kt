package com.torrora.android.sdk.innerbean

/**
 * What the last login left on the device. authLogin is true when it was a saved-token login,
 * which keeps lastOpenType from the login that made the token.
 */
class LastLoginInfo {
    var lastOpenType: String = ""
    var lastAuthToken: String = ""
    var lastUserName: String = ""
    var authLogin: Boolean = false
    var historyAccount: MutableList<String> = mutableListOf()
}

package com.torrora.android.sdk.http.bean

/** The "data" of a login answer. */
class LoginData {
    var authToken: String? = null
    var userData: UserData? = null
    var tips: String? = null
    var tipsId: Int? = null
    var checkRealName: Boolean = false
}

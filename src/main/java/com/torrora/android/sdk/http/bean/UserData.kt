/*
 * Gson target for the user object of a login answer: openType, mobile and bindInfo stay null when
 * absent, and the other fields keep their defaults.
 */
package com.torrora.android.sdk.http.bean

import com.torrora.android.sdk.innerbean.BindInfo

class UserData {
    var uid: String = ""
    var displayUid: String = ""
    var username: String = ""
    var token: String = ""
    var isGuest: Boolean = false
    var isNewUser: Boolean = false
    var isPreRegister: Boolean = false
    var openType: String? = null
    var mobile: String? = null
    var needActive: Boolean = false
    var bindInfo: BindInfo? = null
}

package com.torrora.android.sdk.bean

/** The logged-in user as the game receives it. */
class QGUserData {
    var uid: String = ""
    var displayUid: String = ""
    var userName: String = ""
    var token: String = ""
    var isGuest: Boolean = false
    var isNewUser: Boolean = false
    var isPreReg: Boolean = false
    var openType: String = ""
}

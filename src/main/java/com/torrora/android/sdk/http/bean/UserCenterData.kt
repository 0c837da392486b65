package com.torrora.android.sdk.http.bean

import com.torrora.android.sdk.innerbean.BindInfo

/** The "data" of a user-info answer: the account the user centre shows. */
class UserCenterData {
    var uid: String = ""
    var username: String = ""
    var email: String? = null
    var bindInfo: BindInfo? = null
}

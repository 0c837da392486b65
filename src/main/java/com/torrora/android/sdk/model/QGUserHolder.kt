package com.torrora.android.sdk.model

/** The outcome of a login flow: state 1 success, 2 cancelled, 3 failed (with msg). */
class QGUserHolder {
    var stateCode: Int = 0
    var msg: String? = null
}

/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.torrora.android.sdk.utils.log

import android.util.Log

/** The SDK's log, on android.util.Log. */
object QGLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}

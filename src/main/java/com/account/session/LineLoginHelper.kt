/*
 * Runs LINE login through an activity result. setup stores the listener, login starts LINE's login
 * screen with REQUEST_CODE, and the host must pass its results on to onActivityResult, which
 * reports the outcome to that listener tagged "11".
 */
package com.account.session

import android.app.Activity
import android.content.Intent
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi

/** LINE sign-in (openType "11"): opens LINE's login screen and reads its result. */
class LineLoginHelper {
    private var listener: CallbackListener? = null

    fun setup(activity: Activity, listener: CallbackListener) {
        this.listener = listener
    }

    fun login(activity: Activity?) {
        // A null activity throws here. A missing LINE_CHANNEL_ID meta-data value is sent as an
        // empty channel id.
        val channelId = ConfigHelper.getMetaData(activity!!, "LINE_CHANNEL_ID") ?: ""
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, so one host can forward all of its results
        // here.
        if (requestCode != REQUEST_CODE) return
        val result = LineLoginApi.getLoginResultFromIntent(data)
        // Success sends the user id, the display name (or "") and the access token. Cancel goes to
        // onError, and any other code goes to onResult with the error message.
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> listener?.onRequest(result.userId, result.displayName ?: "", result.accessToken, "", "11")
            LineApiResponseCode.CANCEL -> listener?.onError("11")
            else -> listener?.onResult("11", result.errorMessage ?: "")
        }
    }

    companion object {
        const val REQUEST_CODE = 1011
    }
}

/*
 * Keeps one non-cancelable ProgressDialog for each activity in a weak map. show reuses the
 * activity's dialog and only changes its message, and dismiss takes the dialog out of the map and
 * closes it.
 */
package com.account.session

import android.app.Activity
import android.app.ProgressDialog
import com.torrora.android.sdk.SDKImpl
import java.util.WeakHashMap

/** One loading dialog per activity; showLoading/hideLoading act on SDKImpl.getActivity(). */
object LoadingHelper {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    @Suppress("DEPRECATION")
    fun show(activity: Activity, msg: String?) {
        // Nothing is created or stored for an activity that is finishing.
        if (activity.isFinishing) return
        val dialog = dialogs.getOrPut(activity) { ProgressDialog(activity).apply { setCancelable(false) } }
        dialog.setMessage(msg ?: "")
        dialog.show()
    }

    fun dismiss(activity: Activity) {
        // Removing the entry means the next show builds a new dialog. If the activity has no
        // entry, nothing happens.
        dialogs.remove(activity)?.dismiss()
    }

    fun showLoading() {
        show(SDKImpl.getInstance().getActivity(), "")
    }

    /** Hides the loading; an error is shown to the player. */
    fun hideLoading(error: String? = null) {
        val activity = SDKImpl.getInstance().getActivity()
        dismiss(activity)
        if (!error.isNullOrEmpty()) ToastHelper.show(activity, error)
    }
}

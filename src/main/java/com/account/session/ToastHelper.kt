/*
 * Shows short messages: a toast that quietly skips a null context or empty text, and a dialog with
 * a single OK button.
 */
package com.account.session

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun show(context: Context?, msg: String?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** A message the player has to close. */
    fun showAlert(activity: Activity, msg: String?) {
        AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show()
    }
}

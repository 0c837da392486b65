/*
 * Helpers for the SDK's screens: an orientation check, a status-bar setup that lets content sit
 * under a transparent bar, and the agreement sentence built from string resources with two
 * clickable spans.
 */
package com.account.session

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.R

object UiHelper {
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Lets the screen draw under a transparent status bar. */
    @Suppress("DEPRECATION")
    fun setTranslucentStatusBar(activity: Activity) {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out behind the status bar and
        // keeps the insets steady while bars show or hide.
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Writes the agreement sentence into the view, its service and privacy names as links
     * (LinkSpan types 1 and 2) that open the texts in WebActivity.
     */
    fun setAgreementText(activity: Activity, view: TextView?) {
        // A missing view leaves nothing to fill, so the method returns.
        if (view == null) return
        val service = activity.getString(R.string.qg_agreement_service)
        val privacy = activity.getString(R.string.qg_agreement_policy)
        // Both names are formatted into the sentence, so the searches below find them in the
        // resulting text.
        val text = activity.getString(R.string.gs_agreement_text, service, privacy)
        val spannable = SpannableString(text)
        val serviceStart = text.indexOf(service)
        spannable.setSpan(LinkSpan(activity, 1), serviceStart, serviceStart + service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The privacy name is searched from the end, while the service name is searched from the
        // start.
        val privacyStart = text.lastIndexOf(privacy)
        spannable.setSpan(LinkSpan(activity, 2), privacyStart, privacyStart + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = spannable
        // Without LinkMovementMethod the spans would draw but not react to taps.
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}

/*
 * Makes a span of text clickable so that tapping it opens an agreement text in WebActivity. Type 1
 * opens the service agreement, type 2 the privacy policy, and any other type the third-party
 * agreement, each with its own title string. The texts come from AppConfigHolder.agreement.
 * When the chosen text is missing, or the activity is gone, the tap only calls
 * AccountApi.loadAgreement. updateDrawState sets the link color and removes the underline.
 */
package com.account.session

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.WebActivity
import java.lang.ref.WeakReference

class LinkSpan : ClickableSpan {
    /**
     * The reference is weak, so a span held in a TextView's text does not keep the activity alive;
     * get() returns null once the activity is collected.
     */
    private var activityRef: WeakReference<Activity?>? = null

    private val type: Int
    /**
     * Default link color; only the three-argument constructor replaces it.
     */
    private var colorRes: Int = R.color.qg_agreement_service_and_policy_color

    constructor(activity: Activity, type: Int) {
        this.activityRef = WeakReference<Activity?>(activity)
        this.type = type
    }

    constructor(activity: Activity, type: Int, colorRes: Int) {
        this.activityRef = WeakReference<Activity?>(activity)
        this.type = type
        this.colorRes = colorRes
    }

    override fun onClick(widget: View) {
        // The three branches differ only in which agreement field they read and which title string
        // they pass.
        if (1 == this.type) {
            val config = AppConfigHolder.agreement
            val content = config?.agreement
            if (content != null) {
                // Both constructors assign activityRef, so this !! cannot fail; only get() can
                // yield null.
                val activity: Activity? = this.activityRef!!.get()
                if (activity != null) {
                    WebActivity.start(
                        activity, activity.getString(R.string.qg_agreement_service),
                        content
                    )
                } else {
                    AccountApi.loadAgreement()
                }
            } else {
                AccountApi.loadAgreement()
            }
        } else if (2 == this.type) {
            val config = AppConfigHolder.agreement
            val content = config?.privacy
            if (content != null) {
                val activity: Activity? = this.activityRef!!.get()
                if (activity != null) {
                    WebActivity.start(
                        activity, activity.getString(R.string.qg_agreement_policy),
                        content
                    )
                } else {
                    AccountApi.loadAgreement()
                }
            } else {
                AccountApi.loadAgreement()
            }
        } else {
            val config = AppConfigHolder.agreement
            val content = config?.thirdAgreement
            if (content != null) {
                val activity: Activity? = this.activityRef!!.get()
                if (activity != null) {
                    WebActivity.start(
                        activity, activity.getString(R.string.qg_agreement_third_service),
                        content
                    )
                } else {
                    AccountApi.loadAgreement()
                }
            } else {
                AccountApi.loadAgreement()
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The color is resolved with the SDK's context, not the stored activity. When that context
        // is null, the paint keeps the link color that super set.
        val context = SDKImpl.getInstance().getContext()
        if (context != null) {
            ds.setColor(ContextCompat.getColor(context, this.colorRes))
        }
        // This runs after super, which turns underlining on, so links are drawn without an
        // underline.
        ds.setUnderlineText(false)
    }
}

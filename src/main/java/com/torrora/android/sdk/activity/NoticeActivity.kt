/*
 * Shows the items from SdkDataHolder.getConsentItems() as a row of radio-button tabs above a
 * WebView. Each tab's list position serves as both its id and its tag. Checking a tab loads that
 * item's HTML content into the WebView. The first tab starts checked and item 0 is loaded when the
 * screen is created. Tapping flBlack closes the screen, and onDestroy blanks and destroys the
 * WebView.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.gamesdk.support.SdkDataHolder
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class NoticeActivity : BaseActivity() {

    private val TAG = "GSNoticeAct"

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {

            val intent = Intent(activity, NoticeActivity::class.java)
            // The intent carries FLAG_ACTIVITY_NEW_TASK, so the activity is started in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    private var webView: WebView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_notice)

        webView = findViewById(R.id.noticeWebview)
        findViewById<View>(R.id.flBlack)?.setOnClickListener {
            finish()
        }

        setupWebView()
        val count = SdkDataHolder.getConsentItems().size
        // Tabs are added in list order, so tab index i always matches item index i.
        for (i in 0 until count) {
            addTitleTab(findViewById(R.id.ll_type), i, SdkDataHolder.getConsentItems()[i].title)
        }

        //Show first notice
        loadNotice(0)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The page is replaced with empty content and the history cleared before destroy, so the
        // last notice is no longer loaded when the view is torn down.
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView?.clearHistory()
        webView?.destroy()
    }

    private fun setupWebView() {
        // LOAD_NO_CACHE makes every load skip the WebView cache. JavaScript is enabled so scripts
        // in the notice HTML run.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.settings?.javaScriptEnabled = true
    }

    private fun loadNotice(pos: Int) {
        // With an empty list, the initial loadNotice(0) returns here and the WebView stays blank.
        if (pos >= SdkDataHolder.getConsentItems().size) return
        webView?.loadDataWithBaseURL(
            "",
            SdkDataHolder.getConsentItems()[pos].content,
            "text/html",
            "utf-8",
            null
        )
    }


    private fun addTitleTab(tab: LinearLayout, pos: Int, title: String) {
        val v = View.inflate(this, R.layout.qg_view_notice_title, null)
        // The inflated layout root must be a RadioButton; any other root makes this cast throw.
        val radioButton = v as RadioButton
        // The first tab is checked before its listener is attached, so this does not trigger a
        // load; onCreate loads item 0 itself.
        if (pos == 0) {
            radioButton.isChecked = true
        }
        radioButton.text = title.trim()
        radioButton.id = pos
        radioButton.tag = pos
        radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Only the newly checked button loads content. The callback for the button being
                // unchecked does nothing.
                loadNotice(buttonView.tag as Int)
            }
        }
        val lp = RadioGroup.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, 0, 0, 0)
        tab.addView(v, lp)
    }
}

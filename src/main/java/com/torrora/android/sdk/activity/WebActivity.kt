/*
 * Opens through start with a title and content. onCreate reads both extras, makes the back icon
 * finish the page, and picks how the WebView loads from the content's prefix. start adds
 * FLAG_ACTIVITY_NEW_TASK when it is given a context that is not an Activity, which Android needs
 * in order to launch from such a context.
 */
package com.torrora.android.sdk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/**
 * Shows an agreement (or help) page under a title: a URL is loaded, any other content is shown as
 * HTML text.
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_web)
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<android.view.View>(R.id.iv_web_back).setOnClickListener { finish() }
        // A missing content extra becomes an empty string, which takes the HTML branch and shows a
        // blank page.
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: ""
        val webView = findViewById<WebView>(R.id.wv_content)
        if (content.startsWith("http://") || content.startsWith("https://")) {
            webView.loadUrl(content)
        } else {
            // With a null base URL the page loads as about:blank, so relative links in the HTML
            // don't resolve.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"

        @JvmStatic
        fun start(context: Context, title: String?, content: String) {
            val intent = Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

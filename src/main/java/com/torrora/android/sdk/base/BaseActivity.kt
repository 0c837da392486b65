/*
 * Base screen for the SDK activities: it wraps the context for language before creation, keeps
 * each instance subscribed to the default EventBus between onCreate and onDestroy so that a logout
 * event closes it, and offers loading, toast and result helpers. Loading calls are posted to the
 * UI thread and run through private wrappers that log errors instead of throwing them. Each
 * finishWith method sets a result code and then calls finish.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.account.session.BackPressHelper
import com.account.session.LanguageUtil
import com.account.session.LoadingHelper
import com.account.session.LoginFailedEvent
import com.account.session.ToastHelper
import com.account.session.UiHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : FragmentActivity() {

    private val TAG = "GSBaseAct"
    /**
     * Custom result code for failure, kept apart from RESULT_OK (-1) and RESULT_CANCELED (0);
     * finishWithFail can also attach an "error" extra.
     */
    val RESULT_FAILED = -100

    /**
     * Any Throwable from the helper is logged under the base TAG and not rethrown, so a failed
     * dialog does not reach the caller.
     */
    private fun showLoadingView(activity: BaseActivity, msg: String) {
        try {
            LoadingHelper.show(activity, msg)
        } catch (t: Throwable) {
            Log.e(activity.TAG, "showLoading ${t.message}")
        }
    }

    private fun hideLoadingView(activity: BaseActivity) {
        try {
            LoadingHelper.dismiss(activity)
        } catch (t: Throwable) {
            Log.e(activity.TAG, "dismissLoading ${t.message}")
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.wrapContext(newBase))
    }

    protected open fun showToast(msg: String) {
        ToastHelper.show(this, msg)
    }

    protected open fun showLongToast(msg: String) {
        ToastHelper.show(this, msg)
    }

    protected open fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    /**
     * Callable from any thread, because the work is posted to the UI thread; with no argument the
     * message is empty.
     */
    @JvmOverloads
    fun showLoading(msg: String = "") {
        runOnUiThread { showLoadingView(this, msg) }
    }

    fun dismissLoading() {
        runOnUiThread { hideLoadingView(this) }
    }

    fun dismissLoadingDelayed() {
        dismissLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiHelper.setTranslucentStatusBar(this)
        // EventBus rejects a class that has no @Subscribe method; onMessageEvent supplies one, so
        // subclasses can register without declaring their own subscriber.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check keeps EventBus from being asked to unregister a subscriber it no longer holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: LoginFailedEvent) {
        // Only the logout action closes the screen, and other LoginFailedEvent actions are
        // ignored; MAIN mode delivers the event on the main thread, so finish runs there.
        if (event.action == "action.logout") {
            finish()
        }
    }

    open fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    open fun finishWithOK(intent: Intent) {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    open fun finishWithFail() {
        setResult(RESULT_FAILED)
        finish()
    }

    open fun finishWithFail(error: String) {
        val intent = Intent()
        intent.putExtra("error", error)
        setResult(RESULT_FAILED, intent)
        finish()
    }

    open fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        // Fall back to the default behaviour only if the helper did not consume the back press
        if (!BackPressHelper.handleBackPressed(this)) {
            super.onBackPressed()
        }
    }

}

/*
 * Shows a login screen with one button per sign-in provider and routes each click to a provider
 * helper or to the host (`loginListener`). `bindViews` shows or hides each button from the
 * `InitData` flags, and `setupClickListeners` wires the buttons that were found. Provider helpers and
 * `GoogleLoginHelper` report back through one shared `ProviderCallback`, which updates loading state
 * and then tells the host of success or failure. Only the Google and Facebook flows show a
 * loading indicator before login and clear it in the callback. `onActivityResult` passes activity
 * results on to the helpers of every enabled provider.
 */
package com.account.session

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gamesdk.support.GoogleLoginHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity

class LoginFragment3 : BaseFragment() {


    /**
     * Set in `bindViews`; they stay null until `onCreateView` runs, and the `?.` calls skip any
     * view missing from the layout.
     */
    private var twitterButton: LinearLayout? = null
    private var facebookButton: LinearLayout? = null
    private var googleButton: LinearLayout? = null
    private var appleButton: LinearLayout? = null
    private var lineButton: LinearLayout? = null
    private var emailButton: LinearLayout? = null
    private var guestButton: LinearLayout? = null

    private var logoImage: ImageView? = null
    private var titleText: TextView? = null

    // region Helpers
    private val twitterHelper by lazy { TwitterLoginHelper().apply { setup(requireActivity(), callback) } }
    /**
     * Each helper is created on first use, with the shared `callback`. This is why `callback` can
     * be declared below these delegates: it is already set by the time any delegate runs.
     */
    private val lineHelper by lazy { LineLoginHelper().apply { setup(requireActivity(), callback) } }
    private val facebookHelper by lazy { FacebookLoginHelper().apply { setup(callback) } }
    private val appleHelper by lazy { AppleLoginHelper().apply { setup(callback) } }
    // endregion

    private val callback = ProviderCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The login view counts as shown once, when the page is created.
        LoginTracker.onShowLoginView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("LoginFragmentV2", "onCreateView")
        // `bindViews` must run before `setupClickListeners`; otherwise the button fields are still
        // null and no listener would be attached.
        return inflater.inflate(R.layout.hw_fragment_login_v2, container, false).also {
            bindViews(it)
            setupClickListeners()
            setupLogo()
        }
    }

    private fun bindViews(root: View) {
        lineButton = root.findViewById(R.id.ll_line)
        facebookButton = root.findViewById(R.id.ll_facebook)
        googleButton = root.findViewById(R.id.ll_google)
        appleButton = root.findViewById(R.id.ll_apple)
        emailButton = root.findViewById(R.id.ll_email)
        twitterButton = root.findViewById(R.id.ll_twitter)
        guestButton = root.findViewById(R.id.ll_guest)
        logoImage = root.findViewById(R.id.iv_login_logo)
        titleText = root.findViewById(R.id.tv_title)

        // A provider whose flag is false gets `GONE`, so it takes no space and cannot be clicked.
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        googleButton?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        emailButton?.visibility = if (InitData.showEmailLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE

        // The logo and the title text are never both visible: with the logo off only the title
        // shows, otherwise only the logo shows.
        if (!SdkConfig.getInstance().showLogo) {
            logoImage?.visibility = View.GONE
            titleText?.visibility = View.VISIBLE
        } else {
            logoImage?.visibility = View.VISIBLE
            logoImage?.setImageResource(R.drawable.login_logo)
            titleText?.visibility = View.GONE
        }
    }

    private fun setupLogo() {
    }

    private fun setupClickListeners() {
        lineButton?.setOnClickListener { onLineClick(it) }
        googleButton?.setOnClickListener { onGoogleClick(it) }
        appleButton?.setOnClickListener { onAppleClick(it) }
        facebookButton?.setOnClickListener { onFacebookClick(it) }
        emailButton?.setOnClickListener { onEmailClick(it) }
        twitterButton?.setOnClickListener { onTwitterClick(it) }
        guestButton?.setOnClickListener { onGuestClick(it) }
    }

    private fun onGuestClick(view: View) {
        Log.d("LoginFragmentV2", "guest")
        HWLoginActivity.loginOpenType = "1"
        loginListener?.guestLogin()
    }

    private fun onTwitterClick(view: View) {
        Log.d("LoginFragmentV2", "twitter")
        twitterHelper.login(activity)
    }

    private fun onEmailClick(view: View) {
        Log.d("LoginFragmentV2", "email")
        // Email login uses no helper; it hands a type code to the host.
        loginListener?.switchLoginType(10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results only reach enabled providers. Calling a lazy helper here creates it even if that
        // provider was never clicked.
        if (InitData.showFBLogin) facebookHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showGoogleLogin) GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
        if (InitData.showLineLogin) lineHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showTwitterLogin) twitterHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed(): Boolean {
        // Clears every loading indicator before asking to close, so none is left on screen.
        LoadingHelper.hideLoading()
        loginListener?.cancelLogin()
        return false
    }

    // region Login Type Handlers
    private fun onAppleClick(view: View) {
        Log.d("LoginFragmentV2", "appleTV")
        appleHelper.login(activity)
    }

    private fun onGoogleClick(view: View) {
        Log.d("LoginFragmentV2","googleTV")
        // The loading shown here is hidden, cancelled or replaced by an error in `ProviderCallback`
        // when the result arrives with `openType` "8".
        LoadingHelper.showLoading()
        GoogleLoginHelper.login(requireActivity(), callback)
    }

    private fun onFacebookClick(view: View) {
        Log.d("LoginFragmentV2","facebookTV")
        // Cleared in `ProviderCallback` through the "6" branches.
        LoadingHelper.showLoading()
        facebookHelper.login(activity)
    }

    private fun onLineClick(view: View) {
        Log.d("LoginFragmentV2","lineTV")
        lineHelper.login(activity)
    }
    // endregion

    // region Inner Callback
    private inner class ProviderCallback : EmptyResultListener() {
        override fun onRequest(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            // Only "8" and "6" touch loading state, since only the Google and Facebook clicks show
            // one. Any other `openType` goes straight to the host.
            when (openType) {
                "8" -> {
                    LoadingHelper.hideLoading()
                }
                "6" -> {
                    LoadingHelper.hideLoading()
                }
            }
            // Reached for every `openType`, after any loading indicator has been cleared.
            loginListener?.onLoginSuccess(uid, userName, accessToken, appToken, openType)
        }

        override fun onError(openType: String) {
            when (openType) {
                "8" -> {
                    LoadingHelper.hideLoading()
                }
                "6" -> {
                    LoadingHelper.hideLoading()
                }
            }
            // Always reports "cancel", whichever provider failed.
            loginListener?.onLoginError("cancel")
        }

        override fun onResult(openType: String, message: String) {
            when (openType) {
                "8" -> {
                    LoadingHelper.hideLoading(message)
                }
                "6" -> {
                    LoadingHelper.hideLoading(message)
                }
            }
            // Unlike `onError`, this passes the provider's own message to the host, after
            // showing it in the provider's error UI.
            loginListener?.onLoginError(message)
        }
    }
    // endregion
}

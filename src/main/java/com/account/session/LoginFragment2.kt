/*
 * Builds the account login screen and starts whichever sign-in provider the user taps, then sends
 * every outcome to the fragment's loginListener. onCreateView inflates the layout and binds the
 * views. It then sets each provider button's visibility from InitData flags and adjusts the
 * large-button layouts for portrait or landscape. After that it wires the click handlers, sets up
 * the terms checkbox, and marks the last-used provider. Each click first passes the agreement
 * check and stores an openType code in HWLoginActivity.loginOpenType before the provider's helper
 * starts. Results come back through loginCallback, either directly from a helper or through
 * onActivityResult for activity-based providers.
 */
package com.account.session

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.gamesdk.support.GoogleLoginHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.TGLoginActivity
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

/**
 * Login screen. It shows one button per provider enabled in InitData and routes every provider's
 * outcome through loginCallback to loginListener. Providers are identified by string openType
 * codes ("1" guest, "6" Facebook, "8" Google, "13" email, and so on), which are also stored in
 * HWLoginActivity.loginOpenType before a login starts.
 */
class LoginFragment2 : BaseFragment(), View.OnClickListener {
    /**
     * Gives onLoginClick the validated email and password, and owns a popup that onStop dismisses.
     * It is created in bindViews, so it stays null until onCreateView has run.
     */
    private var loginViewHelper: EmailPasswordInputController? = null
    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var forgotText: TextView? = null
    private var registerText: TextView? = null
    private var loginButton: TextView? = null
    private var googleLoginLayout: LinearLayout? = null
    private var googleButton: View? = null
    private var facebookButton: View? = null
    private var naverButton: View? = null
    private var xButton: View? = null
    private var lineButton: View? = null
    private var vkButton: View? = null
    private var appleButton: View? = null
    private var guestButton: View? = null
    private var playGameButton: View? = null
    private var taptapButton: View? = null
    private var qooButton: View? = null
    private var tiktokButton: View? = null
    private var kakaoButton: View? = null
    private var telegramButton: View? = null
    private var epicButton: View? = null

    /**
     * These layouts hold the large Facebook, guest and combined buttons. updatePortraitButtons and
     * updateLandscapeButtons switch them in place of the small bottom-row buttons.
     */
    private var fbLoginLayout: LinearLayout? = null
    private var guestLoginNewLayout:  LinearLayout? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout:  LinearLayout? = null
    private var intervalText: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var loginIbLayout: LinearLayout? = null
    private var clauseText: TextView? = null
    /**
     * When the layout has no cb_agree, this stays null and checkAgreement never blocks a login.
     */
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    /**
     * Passes the activity result to every enabled provider that listens for one, and each helper
     * filters by its own request code. VK and TikTok have no helper here, so their results are
     * decoded inline. Those two are matched by request code in an if/else-if chain, so at most one
     * of them handles a given result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 处理各种登录回调
        if (InitData.showFBLogin) {
            fbHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
            GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            twitterHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTelegramLogin) {
            TGLoginActivity.onActivityResult(requestCode, resultCode, data, loginCallback)
        }
        if (InitData.showVKLogin && requestCode == VKLoginHelper.REQUEST_CODE) {
            when (resultCode) {
                android.app.Activity.RESULT_OK -> {
                    // If data is null, uid becomes null, and uid.toString() sends the text "null"
                    // as the uid.
                    val uid = data?.getLongExtra("uid", -1)
                    val token = data?.getStringExtra("token")
                    Log.d("GSLoginFragment", "vk login success uid=$uid")
                    // For VK, the token fills the accessToken slot, userName and appToken are
                    // empty, and the openType is "14".
                    loginCallback.onRequest(uid.toString(), "", token, "", "14")
                }
                android.app.Activity.RESULT_CANCELED -> {
                    // A cancel is reported as onError, which the callback treats as a user cancel.
                    // Any other result code is treated as a failure and carries the "error" extra,
                    // or an empty message if that extra is missing.
                    loginCallback.onError("14")
                }
                else -> {
                    loginCallback.onResult("14", data?.getStringExtra("error") ?: "")
                }
            }
        }else if(InitData.showTiktok && requestCode == TikTokLoginHelper.REQUEST_CODE){
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val token = data?.getStringExtra("Access_Token")
                    val verifier = data?.getStringExtra("Code_Verifier")
                    Log.d("GSLoginFragment", "tiktok login success")
                    // TikTok gives no uid here, so the literal text "null" is passed. The code
                    // verifier goes into the appToken slot next to the access token.
                    loginCallback.onRequest("null", "", token, verifier, "27")
                }
                Activity.RESULT_CANCELED -> {
                    loginCallback.onError("27")
                }
                else -> {
                    loginCallback.onResult("27", data?.getStringExtra("error") ?: "")
                }
            }

        }
    }

    /**
     * 登录回调封装
     */
    private val loginCallback: EmptyResultListener = object : EmptyResultListener() {
        // Called on success. Only Google ("8") and Facebook ("6") are reported to LoginTracker,
        // and every provider is then sent to loginListener. Unlike the cancel and error paths,
        // this path does not call hideLoading, so any loading view shown by a click handler stays
        // up until the listener's flow deals with it.
        override fun onRequest(uid: String, userName: String?, accessToken: String, appToken: String, openType: String) {
            Log.d("GSLoginFragment", "loginSuccessful $openType")
            if(openType== "8"){
                LoginTracker.onGoogleLoginSuccess()
            }else if(openType== "6"){
                LoginTracker.onFacebookLoginSuccess()
            }
            loginListener?.onLoginSuccess(uid, userName, accessToken, appToken, openType)
        }

        // Called on cancel: it records the tracker event for "8" or "6", hides the loading view,
        // and reports the cancel with no provider detail.
        override fun onError(openType: String) {
            Log.d("GSLoginFragment", "loginCancel")
            if(openType== "8"){
                LoginTracker.onGoogleLoginCancel()
            }else if(openType== "6"){
                LoginTracker.onFacebookLoginCancel()
            }
            hideLoading()
            loginListener?.onLoginCancel()
        }

        // Called on failure, with the provider's message. It is tracked for Google and Facebook,
        // and the same message goes to onLoginError after the loading view is hidden.
        override fun onResult(openType: String, message: String) {
            Log.d("GSLoginFragment", "loginError $message")
            if(openType== "8"){
                LoginTracker.onGoogleLoginFailed(message)
            }else if(openType== "6"){
                LoginTracker.onFacebookLoginFailed(message)
            }
            hideLoading()
            loginListener?.onLoginError(message)
        }
    }

    /**
     * 初始化 第三方登录助手
     */
    private val fbHelper by lazy {
        // Each helper is built lazily on first use. Those whose setup takes requireActivity() must
        // first be touched while the fragment is attached, which holds for the click handlers and
        // onActivityResult. fbHelper is touched in onActivityResult only when showFBLogin is set.
        FacebookLoginHelper().apply {
            setup(loginCallback)
        }
    }
    private val naverHelper by lazy {
        // naverHelper is a GoogleLoginHelper instance set up with the activity and loginCallback.
        // onNaverClick starts its login.
        GoogleLoginHelper().apply {
            setup(requireActivity(), loginCallback)
        }
    }
    private val twitterHelper by lazy {
        TwitterLoginHelper().apply {
            setup(requireActivity(), loginCallback)
        }
    }
    private val lineHelper by lazy {
        LineLoginHelper().apply {
            setup(requireActivity(), loginCallback)
        }
    }
    private val tapTapHelper by lazy {
        // tapTapHelper gets no setup call; onTapTapClick passes loginCallback straight to login
        // instead.
        TapTapLoginHelper()
    }
    private val appleHelper by lazy {
        AppleLoginHelper().apply {
            setup(loginCallback)
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        // Dismisses the input controller's popup when the fragment leaves the screen.
        loginViewHelper?.dismissPopup()
        super.onStop()
    }

    /**
     * Handles the shared listener for the guest, Facebook and Google buttons, both the bottom-row
     * icons and the large layouts. The agreement check runs before the view id is read, so no
     * click starts a login while the terms are unticked.
     */
    override fun onClick(v: android.view.View) {
        if (checkAgreement()) return
        when (v.id) {
            R.id.ll_guest_login_new, R.id.bottom_login_guest -> {
                // Guest login has no provider helper. The code is stored and loginListener runs
                // the guest flow itself.
                HWLoginActivity.loginOpenType = "1"
                loginListener?.guestLogin()
            }

            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.bottom_login_facebook -> {
                HWLoginActivity.loginOpenType = "6"
                LoginTracker.onFacebookLoginStart()
                fbHelper.login(activity)
            }

            R.id.bottom_login_google, R.id.ll_google_login -> {
                HWLoginActivity.loginOpenType = "8"
                LoginTracker.onGoogleLoginStart()
                // The loading view appears before the Google flow starts; loginCallback hides it
                // on cancel or error.
                showLoading("")
                GoogleLoginHelper.login(requireActivity(), loginCallback)
            }
        }
    }

    /**
     * The steps run in order. bindViews must come before the listeners and the agreement setup,
     * because those use the fields it assigns. showLastLoginFlag looks up its flag views in the
     * same inflated view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        Log.d("GSLoginFragment", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)
        bindViews(view)
        setClickListeners()
        setupAgreement()
        showLastLoginFlag(view)
        return view
    }
    /**
     * 初始化控件
     */
    private fun bindViews(view: android.view.View) {
        // 初始化控件
        loginViewHelper = EmailPasswordInputController(requireActivity(), view)
        // A missing id leaves its field null, and every later use goes through ?., so optional
        // widgets can be left out of a layout.
        logoImage = view.findViewById<android.widget.ImageView>(R.id.iv_login_logo)
        titleText = view.findViewById<android.widget.TextView>(R.id.tv_title)
        forgotText = view.findViewById<android.widget.TextView>(R.id.tv_forgot)
        registerText = view.findViewById<android.widget.TextView>(R.id.tv_register)
        loginButton = view.findViewById<android.widget.TextView>(R.id.btn_login)
        googleLoginLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_google_login)
        facebookButton = view.findViewById<android.view.View>(R.id.bottom_login_facebook)
        naverButton = view.findViewById<android.view.View>(R.id.bottom_login_naver)
        xButton = view.findViewById<android.view.View>(R.id.bottom_login_x)
        lineButton = view.findViewById<android.view.View>(R.id.bottom_login_line)
        vkButton = view.findViewById<android.view.View>(R.id.bottom_login_vk)
        appleButton = view.findViewById<android.view.View>(R.id.bottom_login_apple)
        guestButton = view.findViewById<android.view.View>(R.id.bottom_login_guest)
        playGameButton = view.findViewById<android.view.View>(R.id.bottom_login_playgame)
        taptapButton = view.findViewById<android.view.View>(R.id.bottom_login_taptap)
        qooButton = view.findViewById<android.view.View>(R.id.bottom_login_qoo)
        tiktokButton = view.findViewById<android.view.View>(R.id.bottom_login_tiktok)
        kakaoButton = view.findViewById<android.view.View>(R.id.bottom_login_kakao)
        telegramButton = view.findViewById<android.view.View>(R.id.bottom_login_telegram)
        epicButton = view.findViewById<android.view.View>(R.id.bottom_login_epic)

        googleButton = view.findViewById<android.view.View>(R.id.bottom_login_google)
        fbLoginLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_fb_login)
        guestLoginNewLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_fb_login_new)
        intervalText = view.findViewById<android.widget.TextView>(R.id.interval_tv)
        emailPasswordLayout = view.findViewById<android.widget.LinearLayout>(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById<android.widget.LinearLayout?>(R.id.ll_forgot_regist)
        loginIbLayout = view.findViewById<android.widget.LinearLayout>(R.id.layout_login_ib)
        clauseText = view.findViewById<android.widget.TextView>(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById<android.widget.CheckBox>(R.id.cb_agree)
        agreementLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_agreement)

        // The exit button runs the same path as back: it tracks, logs out, and cancels through
        // loginListener.
        view.findViewById<android.view.View?>(R.id.ib_exit)?.setOnClickListener { onExitClick(it) }

        // 加载 login 背景
        val resourceID = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        // getIdentifier returns 0 when the app has no drawable of that name, so the frame keeps
        // the background from the layout.
        if (resourceID != 0) {
            view.findViewById<android.widget.FrameLayout>(R.id.frame_login)
                ?.setBackgroundResource(resourceID)
        }

        // 加载 automatic 背景
        if (!InitData.showEmailLogin) {
            // With email login off, the email fields, forgot/register links and login button are
            // hidden. bg_automatic_hw, if present, replaces the bg_login_hw background set just
            // above.
            emailPasswordLayout?.visibility = android.view.View.GONE
            forgotRegisterLayout?.visibility = android.view.View.GONE
            loginButton?.visibility = android.view.View.GONE
            val resourceID1 = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (resourceID1 != 0) {
                view.findViewById<android.widget.FrameLayout>(R.id.frame_login)
                    ?.setBackgroundResource(resourceID1)
            }
        }
        // 控件控制设置可见性
        logoImage?.visibility = if (SdkConfig.getInstance().showLogo) android.view.View.VISIBLE else android.view.View.GONE
        titleText?.visibility = if (SdkConfig.getInstance().showLogo) android.view.View.GONE else android.view.View.VISIBLE
        // Each provider's entry is visible only while its InitData flag is true. These are
        // defaults that the portrait and landscape passes below may change.
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) android.view.View.VISIBLE else android.view.View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) android.view.View.VISIBLE else android.view.View.GONE
        xButton?.visibility = if (InitData.showTwitterLogin) android.view.View.VISIBLE else android.view.View.GONE
        facebookButton?.visibility = if (InitData.showFBLogin) android.view.View.VISIBLE else android.view.View.GONE
        naverButton?.visibility = if (InitData.showNaverLogin) android.view.View.VISIBLE else android.view.View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) android.view.View.VISIBLE else android.view.View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) android.view.View.VISIBLE else android.view.View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) android.view.View.VISIBLE else android.view.View.GONE
        playGameButton?.visibility = if (InitData.showPlayGameLogin) android.view.View.VISIBLE else android.view.View.GONE
        taptapButton?.visibility = if (InitData.showTapTapLogin) android.view.View.VISIBLE else android.view.View.GONE
        qooButton?.visibility = if (InitData.showQooLogin) android.view.View.VISIBLE else android.view.View.GONE
        tiktokButton?.visibility = if (InitData.showTiktok) android.view.View.VISIBLE else android.view.View.GONE
        kakaoButton?.visibility = if (InitData.showKaKaoLogin) android.view.View.VISIBLE else android.view.View.GONE
        telegramButton?.visibility = if (InitData.showTelegramLogin) android.view.View.VISIBLE else android.view.View.GONE
        epicButton?.visibility = if (InitData.showEpicLogin) android.view.View.VISIBLE else android.view.View.GONE

        // Both passes are called, but each returns at once unless its orientation matches, so only
        // one changes the layout.
        updatePortraitButtons()
        updateLandscapeButtons()
    }
    private fun setClickListeners() {
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginNewLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)
        forgotText?.setOnClickListener { onForgotClick(it) }
        registerText?.setOnClickListener { onRegisterClick(it) }
        // Only the email login button is wrapped in DebouncedClickListener. Every other button
        // uses a plain listener.
        loginButton?.setOnClickListener(DebouncedClickListener { onLoginClick(it) })
        playGameButton?.setOnClickListener { onPlayGameClick(it) }
        naverButton?.setOnClickListener { onNaverClick(it) }
        xButton?.setOnClickListener { onXClick(it) }
        lineButton?.setOnClickListener { onLineClick(it) }
        vkButton?.setOnClickListener { onVkClick(it) }
        appleButton?.setOnClickListener { onAppleClick(it) }
        taptapButton?.setOnClickListener { onTapTapClick(it) }
        qooButton?.setOnClickListener { onQooClick(it) }
        tiktokButton?.setOnClickListener { onTiktokClick(it) }
        kakaoButton?.setOnClickListener { onKakaoClick(it) }
        telegramButton?.setOnClickListener { onTelegramClick(it) }
        epicButton?.setOnClickListener { onEpicClick(it) }

        // One dim-on-press touch listener is shared by the bottom-row icons. It returns false, so
        // the click listeners still get the gesture.
        val touchDim = android.view.View.OnTouchListener { v, event -> onTouchDim(v, event) }
        googleButton?.setOnTouchListener(touchDim)
        guestButton?.setOnTouchListener(touchDim)
        facebookButton?.setOnTouchListener(touchDim)
        naverButton?.setOnTouchListener(touchDim)
        lineButton?.setOnTouchListener(touchDim)
        xButton?.setOnTouchListener(touchDim)
        vkButton?.setOnTouchListener(touchDim)
        appleButton?.setOnTouchListener(touchDim)
        playGameButton?.setOnTouchListener(touchDim)
        taptapButton?.setOnTouchListener(touchDim)
        qooButton?.setOnTouchListener(touchDim)
        telegramButton?.setOnTouchListener(touchDim)
        epicButton?.setOnTouchListener(touchDim)
    }
    private fun onExitClick(view: android.view.View) {
        onBackPressed()
    }
    /**
     * The agreement check runs first. Login starts only if the controller returns a non-empty
     * email and password; otherwise nothing happens here, so the !! cannot fail.
     */
    private fun onLoginClick(view: android.view.View) {
        // 如果用户没有勾选“同意用户协议”，显示提示并且不触发登录事件
        if (checkAgreement()) return

        val email = loginViewHelper?.validEmail
        val pwd = loginViewHelper?.validPassword

        // 如果邮箱或密码验证都通过，则开始登录流程
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
            HWLoginActivity.loginOpenType = "13"
            loginListener?.login(email!!, pwd!!)
        }
    }
    private fun onPlayGameClick(view: android.view.View) {
        if (checkAgreement()) return
        HWLoginActivity.loginOpenType = "17"
        // Play Games uses code "17" and reports to loginCallback directly, with no result routing
        // in onActivityResult.
        PlayGameLoginHelper.login(requireActivity(), loginCallback)
    }
    private fun onRegisterClick(view: android.view.View) {
        if (checkAgreement()) return
        loginListener?.showRegister()
    }

    private fun onForgotClick(view: android.view.View) {
        if (checkAgreement()) return

        loginListener?.showResetPassword()

    }
    private fun onAppleClick(view: android.view.View) {
        Log.d("GSLoginFragment","appleLogin")
        if (checkAgreement()) return
        HWLoginActivity.loginOpenType = "16"
        // appleHelper was given loginCallback in its setup, so the Apple result reaches the shared
        // callback with code "16".
        appleHelper.login(activity)

    }
    private fun onVkClick(view: android.view.View) {
        if (checkAgreement()) return
        HWLoginActivity.loginOpenType = "14"
        // VK starts an activity, and its result returns through onActivityResult under
        // VKLoginHelper.REQUEST_CODE.
        VKLoginHelper.login(requireActivity())
    }
    private fun onXClick(view: android.view.View) {
        if (checkAgreement()) return
        HWLoginActivity.loginOpenType = "10"
        twitterHelper.login(activity)
    }
    private fun onNaverClick(view: android.view.View) {
        if (checkAgreement()) return
        HWLoginActivity.loginOpenType = "9"
        naverHelper.login(activity)

    }
    private fun onLineClick(view: android.view.View) {
        if (checkAgreement()) return
        HWLoginActivity.loginOpenType = "11"
        lineHelper.login(activity)
    }
    /**
     * The TapTap, Qoo, Kakao, TikTok, Telegram and Epic handlers do not call checkAgreement
     * themselves. A tap reaches them without the terms check.
     */
    private fun onTapTapClick(view: android.view.View) {
        HWLoginActivity.loginOpenType = "21"
        tapTapHelper.login(requireActivity(), loginCallback)

    }
    private fun onQooClick(view: android.view.View) {
        // The loading view goes up before the Qoo flow. It is hidden again only by the cancel or
        // error paths of loginCallback.
        showLoading("")
        HWLoginActivity.loginOpenType = "24"
        QooLoginHelper.login(requireActivity(), loginCallback)

    }
    private fun onKakaoClick(view: android.view.View) {
        // This handler leaves HWLoginActivity.loginOpenType as it was, so it keeps whatever the
        // last provider stored.
        KakaoLoginHelper.login(requireContext(), loginCallback)
    }

    private fun onTiktokClick(view: android.view.View) {
        HWLoginActivity.loginOpenType = "27"
        // TikTok returns through onActivityResult under TikTokLoginHelper.REQUEST_CODE with
        // openType "27".
        TikTokLoginHelper.login(requireActivity())
    }
    private fun onTelegramClick(view: android.view.View) {
        // The Telegram activity's result is passed to TGLoginActivity.onActivityResult together
        // with loginCallback, and only when showTelegramLogin is set.
        TGLoginActivity.start(requireActivity())
    }
    private fun onEpicClick(view: android.view.View) {
        EpicLoginAct.start(requireActivity())
    }
    /**
     * EventBus delivers this on the main thread, but only if the fragment is registered as a
     * subscriber. The branch for "action.login_failed" is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginFailedEvent) {
        if ("action.login_failed" == event.action) {
            // 登录失败事件暂不处理
        }
    }

    /**
     * Back tracks the event, calls AppConfigHolder.logout(), tells the listener to cancel, and
     * returns true so the back press counts as handled.
     */
    override fun onBackPressed(): Boolean {
        LoginTracker.onLoginViewBack()
        AppConfigHolder.logout()
        loginListener?.cancelLogin()
        return true
    }

    /**
     * 检查用户是否同意协议，如果未同意则显示提示
     *
     * @return 如果用户未同意协议，返回true；否则返回false
     */
    private fun checkAgreement(): Boolean {
        // A null checkbox counts as agreed. With a checkbox present, only an explicit tick passes;
        // otherwise a toast shows and true tells the caller to stop.
        if (agreeCheckBox != null && agreeCheckBox?.isChecked != true) {
            ToastHelper.show(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }
    private fun onAgreeChanged(button: android.widget.CompoundButton?, isChecked: Boolean) {
        // 当CheckBox被点击时，这里的代码会被执行。
        // isChecked 变量将反映用户选择的新状态：true 表示选中，false 表示未选中。
        AgreementHelper.setAgreed(requireContext(), isChecked)
    }
    /**
     * Dims the pressed view to 60% and restores it on release or cancel. Moves in between leave
     * the alpha unchanged.
     */
    private fun onTouchDim(v: android.view.View, event: android.view.MotionEvent): Boolean {
        when (event.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                // 触摸时修改按下后的效果
                v.alpha = 0.6f
            }

            android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                // 触摸结束时恢复效果
                v.alpha = 1.0f
            }
        }
        // 返回 false...让触摸事件依续传递到其他监听器
        return false
    }

    /***
     * 处理大图标位置
     */
    private fun updatePortraitButtons() {
        // Portrait only. If the config asks for the large Facebook button while Facebook is
        // enabled, that button replaces the small icon and nothing else changes.
        if (UiHelper.isLandscape(requireContext())) {
            // 处于横屏状态
            Log.d("GSLoginFragment","Landscape")
            return
        }
        if (InitData.showFBLogin && SDKImpl.getInstance().getConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = android.view.View.VISIBLE
            facebookButton?.visibility = android.view.View.GONE
        }
        if (fbLoginLayout?.visibility == android.view.View.VISIBLE) {
            return
        }
        // The combined guest/Facebook row appears when there are at most 3 login types and guest
        // or Facebook is on. It also appears when there are exactly 4 types, one of them email
        // "13", and both guest and Facebook are on. For example, types ["1","6","13","8"] with
        // both flags set show the row. Any other case hides the row and stops.
        if ((AppConfigHolder.initData.loginTypes.size <= 3 && (InitData.showFBLogin || InitData.showGuestLogin))
            || (AppConfigHolder.initData.loginTypes.size == 4 && AppConfigHolder.initData.loginTypes.contains(
                "13"
            ) && (InitData.showFBLogin && InitData.showGuestLogin))
        ) {
            guestAndFbLayout?.visibility = android.view.View.VISIBLE
        } else {
            guestAndFbLayout?.visibility = android.view.View.GONE
            return
        }
        // Inside the row, the large version of each enabled provider replaces its small icon, and
        // the large slot of each disabled provider is hidden.
        if (InitData.showGuestLogin) {
            guestButton?.visibility = android.view.View.GONE
        } else {
            guestLoginNewLayout?.visibility = android.view.View.GONE
        }
        if (InitData.showFBLogin) {
            facebookButton?.visibility = android.view.View.GONE
        } else {
            fbLoginNewLayout?.visibility = android.view.View.GONE
        }
        // The divider text shows only when both large slots are visible.
        if (guestLoginNewLayout?.visibility == android.view.View.VISIBLE && fbLoginNewLayout?.visibility == android.view.View.VISIBLE) {
            intervalText?.visibility = android.view.View.VISIBLE
        } else {
            intervalText?.visibility = android.view.View.GONE
        }
        // 如果visitor和fb两个里面只显示fb，用fb的大按钮
        if (guestLoginNewLayout?.visibility == android.view.View.GONE && fbLoginNewLayout?.visibility == android.view.View.VISIBLE) {
            guestAndFbLayout?.visibility = android.view.View.GONE
            fbLoginLayout?.visibility = android.view.View.VISIBLE
        }
    }
    /**
     * Landscape only, and only while the email form is shown. Otherwise the default visibilities
     * from bindViews stay.
     */
    private fun updateLandscapeButtons() {
        if (!UiHelper.isLandscape(requireContext())) {
            // 不处于横屏状态
            Log.d("GSLoginFragment","not Landscape")
            return
        }


        //处理google登录的的大图标位置
        //首先判断是否勾选了可以使用邮箱登录，如果勾选了则进入内
        if (!(InitData.showEmailLogin) || SdkConfig.getInstance().isHideEmailLogin) {
            return
        }
        titleText?.visibility = android.view.View.GONE

        // With more than 2 login types, Google drops from the large layout to the small bottom
        // icon.
        if (AppConfigHolder.initData.loginTypes.size > 2 && InitData.showGoogleLogin) {
            googleButton?.visibility = android.view.View.VISIBLE
            googleLoginLayout?.visibility = android.view.View.GONE
        }

        // The "LandscapeLargeBtn" value must be non-null because of !!. A blank value keeps the
        // icons as set above. Otherwise it names one provider code to enlarge: "1" guest, "6"
        // Facebook or "8" Google. Any other value changes nothing.
        val botBtnLarger = ConfigHelper.getString(requireContext(), "LandscapeLargeBtn")!!
        if (botBtnLarger.isBlank()) {
            return
        }
        when (botBtnLarger) {
            "1" -> {
                // Only the guest slot of the combined row is shown, so the Facebook slot and the
                // divider are hidden.
                if (InitData.showGuestLogin) {
                    guestButton?.visibility = android.view.View.GONE
                    guestAndFbLayout?.visibility = android.view.View.VISIBLE
                    guestLoginNewLayout?.visibility = android.view.View.VISIBLE
                    intervalText?.visibility = android.view.View.GONE
                    fbLoginNewLayout?.visibility = android.view.View.GONE
                }
            }

            "6" -> {
                if (InitData.showFBLogin) {
                    facebookButton?.visibility = android.view.View.GONE
                    guestAndFbLayout?.visibility = android.view.View.VISIBLE
                    fbLoginNewLayout?.visibility = android.view.View.VISIBLE
                    guestLoginNewLayout?.visibility = android.view.View.GONE
                    intervalText?.visibility = android.view.View.GONE
                }
            }

            "8" -> {
                // This reverses the more-than-2-types change above, putting Google back in its
                // large layout.
                if (InitData.showGoogleLogin) {
                    googleButton?.visibility = android.view.View.GONE
                    googleLoginLayout?.visibility = android.view.View.VISIBLE
                }
            }
        }
    }
    /**
     * 显示上次登录的flag
     */
    private fun showLastLoginFlag(view: android.view.View) {
        //last login show flag
        if (!ConfigHelper.getBoolean(requireContext(), "ShowLastLogin")) {
            // Off unless the "ShowLastLogin" config flag is true. Email ("13"), guest ("1") and an
            // empty code never get a badge.
            return
        }
        // Each code lights the badge on the matching provider button. A code with no branch here,
        // or a badge id missing from the layout, shows nothing.
        val openType = AccountStore.getLastLoginInfo().lastOpenType
        if (openType.isEmpty() || openType == "13" || openType == "1") {
            return
        }
        when (openType) {
            "6" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_fb)
                    ?.visibility = android.view.View.VISIBLE
            }

            "8" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_google)
                    ?.visibility = android.view.View.VISIBLE
            }

            "16" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_apple)
                    ?.visibility = android.view.View.VISIBLE
            }

            "11" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_line)
                    ?.visibility = android.view.View.VISIBLE
            }

            "10" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_x)
                    ?.visibility = android.view.View.VISIBLE
            }

            "9" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_naver)
                    ?.visibility = android.view.View.VISIBLE
            }

            "14" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_vk)
                    ?.visibility = android.view.View.VISIBLE
            }

            "21" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_taptap)
                    ?.visibility = android.view.View.VISIBLE
            }

            "17" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_playgame)
                    ?.visibility = android.view.View.VISIBLE
            }

            "24" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_qoo)
                    ?.visibility = android.view.View.VISIBLE
            }

            "27" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_tk)
                    ?.visibility = android.view.View.VISIBLE
            }

            "32" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_telegram)
                    ?.visibility = android.view.View.VISIBLE
            }

            "31" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_kakao)
                    ?.visibility = android.view.View.VISIBLE
            }
            "33" -> {
                view.findViewById<android.view.View>(R.id.flag_last_login_epic)
                    ?.visibility = android.view.View.VISIBLE
            }
        }
    }
    private fun setupAgreement() {
        // The agreement is loaded before the checkbox is set up.
        AccountApi.loadAgreement()
        // 处理条款内容显示
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = android.view.View.VISIBLE
            UiHelper.setAgreementText(requireActivity(), clauseText)
            agreeCheckBox?.isChecked = AgreementHelper.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = android.view.View.GONE
            agreeCheckBox?.isChecked = true
        }

        // 给checkbox设置一个OnCheckedChangeListener
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreeChanged(buttonView, isChecked)
        }
    }
}

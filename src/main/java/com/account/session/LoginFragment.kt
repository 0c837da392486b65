/*
 * Builds a login screen from a layout, shows or hides each login entry from the InitData flags and
 * SDK config, and passes every outcome to loginListener. onCreateView runs bindViews, then
 * bindClickListeners, then setupAgreement, in that order, because the later steps use the view
 * fields that bindViews assigns. Most login actions first pass checkAgreed, which stops them with
 * a toast while the agreement box is unchecked. Provider results come back through the single
 * loginCallback, either directly from the helpers or from onActivityResult, which reads VK and
 * TikTok results out of the returned Intent. The provider helpers are lazy, so a helper is built
 * only when it is first used.
 */
package com.account.session

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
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
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

/**
 * LoginFragment - the login page that switchLoginType opens for another login type.
 *
 * Provides:
 * - Logo / title display
 * - Email + password login (via EmailPasswordInputController)
 * - Social login buttons (Facebook, Google, etc.)
 * - Guest login
 * - Agreement checkbox and clause text
 */
class LoginFragment : BaseFragment(), View.OnClickListener {

    // --- View references ---
    private var emailPasswordLayout: LinearLayout? = null
    /**
     * Created in bindViews from the inflated root; it supplies validEmail and validPassword to the
     * login button and closes its popup in onStop.
     */
    private var loginForm: EmailPasswordInputController? = null
    private var forgotRegistLayout: LinearLayout? = null
    private var loginButton: TextView? = null
    private var forgotText: TextView? = null
    private var loginIconLayout: LinearLayout? = null
    private var googleLoginLayout: LinearLayout? = null
    private var fbLoginLayout: LinearLayout? = null
    private var clauseText: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    private var titleText: TextView? = null
    private var logoImage: ImageView? = null
    private var guestLoginLayout: LinearLayout? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    /**
     * Made visible by updateLoginButtons only when the guest and new Facebook layouts are both
     * visible.
     */
    private var intervalText: TextView? = null

    // --- Social login ImageButton references ---
    private var facebookButton: ImageButton? = null
    private var naverButton: ImageButton? = null
    private var twitterButton: ImageButton? = null
    private var lineButton: ImageButton? = null
    private var vkButton: ImageButton? = null
    private var appleButton: ImageButton? = null
    private var playGameButton: ImageButton? = null
    private var taptapButton: ImageButton? = null
    private var qooButton: ImageButton? = null
    private var tiktokButton: ImageButton? = null
    private var googleButton: ImageButton? = null
    private var guestButton: ImageButton? = null

    /**
     * One callback is shared by every provider, and openType tells them apart. Only "6" and "8"
     * are tracked, as Facebook and Google.
     */
    private val loginCallback = object : EmptyResultListener() {
        // Logs the type, tracks it, then forwards the success. Unlike the two failure paths below,
        // this path does not call hideLoading.
        override fun onRequest(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            Log.d("GSLoginFragment", "loginSuccessful $openType")
            when (openType) {
                "6" -> LoginTracker.onFacebookLoginSuccess()
                "8" -> LoginTracker.onGoogleLoginSuccess()
            }
            loginListener?.onLoginSuccess(uid, userName, accessToken, appToken, openType)
        }

        // Serves as the cancel path: onActivityResult calls it for RESULT_CANCELED. It hides the
        // loading view before telling the listener.
        override fun onError(openType: String) {
            Log.d("GSLoginFragment", "loginCancel")
            when (openType) {
                "6" -> LoginTracker.onFacebookLoginCancel()
                "8" -> LoginTracker.onGoogleLoginCancel()
            }
            hideLoading()
            loginListener?.onLoginCancel()
        }

        // Serves as the failure path and carries the provider's message. For VK and TikTok that
        // message is the "error" extra, or an empty string when the extra is absent.
        override fun onResult(openType: String, message: String) {
            Log.d("GSLoginFragment", "loginError $message")
            when (openType) {
                "6" -> LoginTracker.onFacebookLoginFailed(message)
                "8" -> LoginTracker.onGoogleLoginFailed(message)
            }
            hideLoading()
            loginListener?.onLoginError(message)
        }
    }

    /**
     * Built and given loginCallback on first access, either from a Facebook click in onClick or in
     * onActivityResult while showFBLogin is on.
     */
    private val facebookHelper: FacebookLoginHelper by lazy {
        val helper = FacebookLoginHelper()
        helper.setup(loginCallback)
        helper
    }

    /**
     * requireActivity runs inside the lazy block, so the first access must happen while the
     * fragment is attached to an activity; otherwise it throws IllegalStateException.
     */
    private val naverHelper: GoogleLoginHelper by lazy {
        val helper = GoogleLoginHelper()
        helper.setup(requireActivity(), loginCallback)
        helper
    }

    private val twitterHelper: TwitterLoginHelper by lazy {
        val helper = TwitterLoginHelper()
        helper.setup(requireActivity(), loginCallback)
        helper
    }

    private val lineHelper: LineLoginHelper by lazy {
        val helper = LineLoginHelper()
        helper.setup(requireActivity(), loginCallback)
        helper
    }

    /**
     * Gets no setup call; the callback is passed in each login call instead.
     */
    private val taptapHelper: TapTapLoginHelper by lazy {
        TapTapLoginHelper()
    }

    private val appleHelper: AppleLoginHelper by lazy {
        val helper = AppleLoginHelper()
        helper.setup(loginCallback)
        helper
    }

    /**
     * Returns true when the action must stop: the checkbox exists and is unchecked, and a toast is
     * shown. If the layout has no checkbox, the field is null and this returns false, so nothing
     * is blocked.
     */
    private fun checkAgreed(): Boolean {
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.show(
                activity,
                SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3)
            )
            return true
        }
        return false
    }

    /**
     * Runs after bindViews has set each provider's visibility, and overrides it. It can merge
     * guest and Facebook into one row or show one large Facebook layout.
     */
    private fun updateLoginButtons() {
        // Facebook login button visibility
        if (InitData.showFBLogin && SDKImpl.getInstance().getConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }

        // When the large Facebook layout is already visible, the guest/Facebook row is left
        // exactly as the layout and bindViews set it.
        if (fbLoginLayout?.visibility == View.VISIBLE) {
            // Facebook shown via large button, skip guest/fb logic
        } else {
            // Guest + FB combination logic
            val loginTypeSize = AppConfigHolder.initData.loginTypes.size
            val isFBShow = InitData.showFBLogin
            val isGuestShow = InitData.showGuestLogin
            val validGuestType = AppConfigHolder.initData.loginTypes.contains("13")

            // && binds tighter than ||, so this reads (size ≤ 3 and Facebook or guest shown) or
            // (size == 4, "13" listed, guest and Facebook both shown). For example, with 3 types,
            // Facebook on and guest off, the row becomes visible, guestLoginLayout is hidden, the
            // small Facebook icon is hidden, the interval is hidden, and the block at the end then
            // swaps the row for fbLoginLayout, provided fbLoginNewLayout is still visible.
            if (loginTypeSize <= 3 && (isFBShow || isGuestShow) || (loginTypeSize == 4 && validGuestType && isGuestShow && isFBShow)) {
                guestAndFbLayout?.visibility = View.VISIBLE
                // When a flag is on, its small icon is hidden because the combined row shows that
                // entry. When a flag is off, the row entry itself is hidden.
                if (InitData.showGuestLogin) {
                    guestButton?.visibility = View.GONE
                } else {
                    guestLoginLayout?.visibility = View.GONE
                }
                if (InitData.showFBLogin) {
                    facebookButton?.visibility = View.GONE
                } else {
                    fbLoginNewLayout?.visibility = View.GONE
                }

                if (guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                    intervalText?.visibility = View.VISIBLE
                } else {
                    intervalText?.visibility = View.GONE
                }

                // When only Facebook is left in the row, the row is collapsed into the single
                // large Facebook layout.
                if (guestLoginLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                    guestAndFbLayout?.visibility = View.GONE
                    fbLoginLayout?.visibility = View.VISIBLE
                }
            } else {
                guestAndFbLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * loadAgreement is called whether or not the agreement UI is shown.
     */
    private fun setupAgreement() {
        AccountApi.loadAgreement()
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            UiHelper.setAgreementText(requireActivity(), clauseText)
            agreeCheckBox?.isChecked = AgreementHelper.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // With the policy UI hidden, the box is forced to checked, so checkAgreed never blocks
            // any action.
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached only after the initial isChecked assignments, so those
        // assignments are not written back through setAgreed. Only later user toggles are stored.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementHelper.setAgreed(requireContext(), isChecked)
        }
    }

    /**
     * The guest, Facebook and Google views share onClick, which runs the agreement check once for
     * all of them. The other providers get their own lambdas.
     */
    private fun bindClickListeners() {
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)
        forgotText?.setOnClickListener {
            if (checkAgreed()) return@setOnClickListener
            loginListener?.showResetPassword()
        }
        // TextUtils.isEmpty treats null as empty, so the !! calls below are reached only with
        // non-null values. loginOpenType is set before the login call, so it is already in place
        // when the login request starts.
        loginButton?.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            if (checkAgreed()) return@OnClickListener
            val email = loginForm?.validEmail
            val password = loginForm?.validPassword
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                HWLoginActivity.loginOpenType = "13"
                loginListener?.login(email!!, password!!)
            }
        }))
        playGameButton?.setOnClickListener {
            if (checkAgreed()) return@setOnClickListener
            PlayGameLoginHelper.login(requireActivity(), loginCallback)
        }
        naverButton?.setOnClickListener {
            if (checkAgreed()) return@setOnClickListener
            naverHelper.login(activity)
        }
        twitterButton?.setOnClickListener {
            if (checkAgreed()) return@setOnClickListener
            twitterHelper.login(activity)
        }
        lineButton?.setOnClickListener {
            if (checkAgreed()) return@setOnClickListener
            lineHelper.login(activity)
        }
        vkButton?.setOnClickListener {
            if (checkAgreed()) return@setOnClickListener
            VKLoginHelper.login(requireActivity())
        }
        appleButton?.setOnClickListener {
            Log.d("GSLoginFragment", "appleLogin")
            if (checkAgreed()) return@setOnClickListener
            appleHelper.login(activity)
        }
        // The TapTap, Qoo and TikTok handlers run no agreement check.
        taptapButton?.setOnClickListener {
            taptapHelper.login(requireActivity(), loginCallback)
        }
        qooButton?.setOnClickListener {
            // Shows the loading view before login. loginCallback hides it again on cancel or
            // error.
            showLoading("")
            QooLoginHelper.login(requireActivity(), loginCallback)
        }
        tiktokButton?.setOnClickListener {
            TikTokLoginHelper.login(requireActivity())
        }

        // Dim buttons while pressed
        val touchListener = View.OnTouchListener { v, event -> onTouchAlpha(v, event) }
        googleButton?.setOnTouchListener(touchListener)
        guestButton?.setOnTouchListener(touchListener)
        facebookButton?.setOnTouchListener(touchListener)
        naverButton?.setOnTouchListener(touchListener)
        lineButton?.setOnTouchListener(touchListener)
        twitterButton?.setOnTouchListener(touchListener)
        vkButton?.setOnTouchListener(touchListener)
        appleButton?.setOnTouchListener(touchListener)
        playGameButton?.setOnTouchListener(touchListener)
        taptapButton?.setOnTouchListener(touchListener)
        qooButton?.setOnTouchListener(touchListener)
    }

    /**
     * Returns false so the touch event is not consumed and the view's click listener still fires.
     * Any action other than down, up or cancel leaves alpha unchanged.
     */
    private fun onTouchAlpha(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1.0f
        }
        return false
    }

    /**
     * Each enabled helper receives every result, in this order. VK and TikTok are handled only
     * when the request code matches. Because of the else-if, a request code that matches VK while
     * VK is enabled never reaches the TikTok branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showFBLogin) {
            facebookHelper.onActivityResult(requestCode, resultCode, data)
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
        if (InitData.showVKLogin && requestCode == VKLoginHelper.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // getLongExtra returns -1 when the extra is missing. With a null Intent, uid
                    // is null and uid.toString() yields the string "null".
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d("GSLoginFragment", "vk login success uid=$uid")
                    // The VK user name and app token are passed as empty strings, with "14" as the
                    // type.
                    loginCallback.onRequest(uid.toString(), "", token!!, "", "14")
                }
                Activity.RESULT_CANCELED -> loginCallback.onError("14")
                else -> {
                    val error = data?.getStringExtra("error") ?: ""
                    loginCallback.onResult("14", error)
                }
            }
        } else if (InitData.showTiktok && requestCode == TikTokLoginHelper.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val accessToken = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d("GSLoginFragment", "tiktok login success")
                    // Passes the literal "null" as uid and the code verifier in the appToken
                    // position, with "27" as the type.
                    loginCallback.onRequest("null", "", accessToken!!, codeVerifier!!, "27")
                }
                Activity.RESULT_CANCELED -> loginCallback.onError("27")
                else -> {
                    val error = data?.getStringExtra("error") ?: ""
                    loginCallback.onResult("27", error)
                }
            }
        }
    }

    /**
     * The agreement check runs before the id is inspected, so all three groups of views are
     * blocked alike. Ids not listed do nothing.
     */
    override fun onClick(v: View) {
        if (checkAgreed()) return

        when (v.id) {
            R.id.ll_guest_login_new, R.id.ib_guest -> {
                // Guest login sets loginOpenType to "1" before handing off to the listener.
                HWLoginActivity.loginOpenType = "1"
                loginListener?.guestLogin()
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.ib_facebook -> {
                LoginTracker.onFacebookLoginStart()
                facebookHelper.login(activity)
            }
            // Google shows the loading view; only loginCallback's cancel and error paths hide it.
            R.id.ib_google, R.id.ll_google_login -> {
                LoginTracker.onGoogleLoginStart()
                showLoading("")
                GoogleLoginHelper.login(requireActivity(), loginCallback)
            }
        }
    }

    /**
     * Records that the login view was shown once for each fragment creation, not once for each
     * view creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginTracker.onShowLoginView()
    }

    /**
     * Listeners bind to fields that bindViews assigns, and setupAgreement needs clauseText and
     * agreeCheckBox, so this order must be kept.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        val root = inflater.inflate(R.layout.hw_fragment_login_for_switch, container, false)
        bindViews(root)
        bindClickListeners()
        setupAgreement()
        return root
    }

    /**
     * Delivered on the main thread by EventBus. Only the "action.login_failed" action makes the
     * login button clickable again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginFailedEvent) {
        if ("action.login_failed" == event.action) {
            loginButton?.isClickable = true
        }
    }

    /**
     * The input popup is dismissed before super.onStop.
     */
    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        loginForm?.dismissPopup()
        super.onStop()
    }

    /**
     * Returning true reports the back press as handled. Navigation is left to
     * loginListener.goBack, and the exit button calls this method too.
     */
    override fun onBackPressed(): Boolean {
        LoginTracker.onLoginViewBack()
        loginListener?.goBack()
        return true
    }

    /**
     * Bind all views from layout.
     */
    private fun bindViews(root: View) {
        // --- Email login section ---
        loginForm = EmailPasswordInputController(requireActivity(), root)

        // --- Logo / title ---
        logoImage = root.findViewById(R.id.iv_login_logo)
        // The logo and the title take turns being shown, depending on SdkConfig.showLogo further
        // down.
        titleText = root.findViewById(R.id.tv_title)

        // --- Login button ---
        forgotText = root.findViewById(R.id.tv_forgot)
        loginButton = root.findViewById(R.id.btn_login)

        // --- Social login ImageButtons ---
        facebookButton = root.findViewById(R.id.ib_facebook)
        naverButton = root.findViewById(R.id.ib_naver)
        twitterButton = root.findViewById(R.id.ib_twitter)
        lineButton = root.findViewById(R.id.ib_line)
        vkButton = root.findViewById(R.id.ib_vk)
        appleButton = root.findViewById(R.id.ib_apple)
        playGameButton = root.findViewById(R.id.ib_playgame)
        taptapButton = root.findViewById(R.id.ib_taptap)
        qooButton = root.findViewById(R.id.ib_qoo)
        tiktokButton = root.findViewById(R.id.ib_tiktok)
        googleButton = root.findViewById(R.id.ib_google)
        guestButton = root.findViewById(R.id.ib_guest)

        // --- Layout wrappers ---
        googleLoginLayout = root.findViewById(R.id.ll_google_login)
        fbLoginLayout = root.findViewById(R.id.ll_fb_login)
        guestLoginLayout = root.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = root.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = root.findViewById(R.id.ll_fb_login_new)
        intervalText = root.findViewById(R.id.interval_tv)
        emailPasswordLayout = root.findViewById(R.id.email_password_layout)

        forgotRegistLayout = root.findViewById(R.id.ll_forgot_regist)
        loginIconLayout = root.findViewById(R.id.layout_login_ib)
        clauseText = root.findViewById(R.id.tv_clause_content)
        agreeCheckBox = root.findViewById(R.id.cb_agree)
        agreementLayout = root.findViewById(R.id.ll_agreement)

        // --- Exit button (same behavior as back key) ---
        root.findViewById<View?>(R.id.ib_exit)?.setOnClickListener { onBackPressed() }

        // --- Dynamic background resource ---
        val bgResId = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgResId != 0) {
            root.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
        }

        // --- HW custom visibility overrides ---
        if (!InitData.showEmailLogin) {
            // Without email login, the form, the forgot/register row and the login button are
            // hidden. The automatic background, if present, replaces the one set above.
            emailPasswordLayout?.visibility = View.GONE
            forgotRegistLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            val autoBgResId = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (autoBgResId != 0) {
                root.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(autoBgResId)
            }
        }

        // --- Logo vs Title visibility ---
        logoImage?.visibility = if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        // Exactly one of the logo and the title is visible after this line, though the landscape
        // branch below may hide both.
        titleText?.visibility = if (SdkConfig.getInstance().showLogo) View.GONE else View.VISIBLE

        // --- Social button visibility ---
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        // These lines apply the plain per-provider flags. updateLoginButtons or the landscape
        // branch may then override them.
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE

        // --- Landscape layout adjustments ---
        if (UiHelper.isLandscape(requireContext()) && InitData.showEmailLogin && !SdkConfig.getInstance().isHideEmailLogin) {
            val loginTypes = AppConfigHolder.initData?.loginTypes ?: emptyList()
            if (!loginTypes.contains("13") && loginTypes.size > 1 || loginTypes.size > 2) {
                logoImage?.visibility = View.GONE
                titleText?.visibility = View.GONE
                if (InitData.showGoogleLogin) {
                    // Google moves from its wide layout to the small icon to save space.
                    googleButton?.visibility = View.VISIBLE
                    googleLoginLayout?.visibility = View.GONE
                }
            }
        } else {
            // Runs last so it can read and override the visibilities set above.
            updateLoginButtons()
        }
    }
}

/*
 * Shows the email and password login screen and wires its login, forgot and register actions to
 * the host (loginListener). Each action is allowed only when the agreement checkbox is accepted. onCreateView
 * runs bindViews before bindClickListeners and setupAgreement, because both read the view fields
 * that bindViews assigns. Server config (InitData and SdkConfig) decides which form sections, logo
 * and agreement row appear. The exit button and back press both pop the
 * fragment back stack.
 */
package com.account.session

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity

class QuickLoginFragment : BaseFragment() {

    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var forgotText: TextView? = null
    private var registerText: TextView? = null
    private var loginButton: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var clauseText: TextView? = null
    private var formHelper: EmailPasswordInputController? = null
    private var agreementLayout: LinearLayout? = null
    private var agreeCheck: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("GSLoginFragment", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        bindViews(view)
        bindClickListeners()
        setupAgreement()
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginFailedEvent) {
        if ("action.login_failed" == event.action) {
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        // Closes any popup EmailPasswordInputController has open before the fragment stops. This does nothing
        // when formHelper was never created.
        formHelper?.dismissPopup()
        super.onStop()
    }

    private fun setupAgreement() {
        // Starts loading the agreement texts that LinkSpan later reads through
        // AppConfigHolder.agreement. LinkSpan calls the same loader again when its lookup finds
        // nothing.
        AccountApi.loadAgreement()
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            UiHelper.setAgreementText(requireActivity(), clauseText)
            agreeCheck?.isChecked = AgreementHelper.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // With the agreement hidden, the box is forced checked, so checkAgreementAccepted
            // never blocks an action.
            agreeCheck?.isChecked = true
        }
        // The listener is attached only after the initial isChecked is set, so restoring the saved
        // state does not write it back. Every later toggle is saved.
        agreeCheck?.setOnCheckedChangeListener { buttonView, isChecked -> onAgreementToggled(buttonView, isChecked) }
    }

    /**
     * 检查协议是否已同意
     * @return true表示未同意，已显示提示；false表示已同意或不需要同意
     */
    private fun checkAgreementAccepted(): Boolean {
        // A missing checkbox counts as accepted; only an existing, unchecked box shows the toast
        // and returns true.
        if (agreeCheck != null && agreeCheck?.isChecked == false) {
            ToastHelper.show(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    private fun bindViews(view: View) {
        val activity = requireActivity()
        formHelper = EmailPasswordInputController(activity, view)
        logoImage = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        forgotText = view.findViewById(R.id.tv_forgot)
        registerText = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheck = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)
        val exitBtn = view.findViewById<View?>(R.id.ib_exit)
        if (exitBtn != null) {
            exitBtn.setOnClickListener { v: View -> onExitClick(v) }
        }
        // 设置背景
        val bgResId = resources.getIdentifier(
            "bg_login_hw",
            "drawable", requireActivity().getPackageName()
        )
        // getIdentifier returns 0 when the package has no drawable with that name, so the default
        // background stays unless the resource exists.
        if (bgResId != 0) {
            val bgLayout = view.findViewById<FrameLayout?>(R.id.frame_login)
            bgLayout?.setBackgroundResource(bgResId)
        }

        //登录入口开关
        if (!InitData.showEmailLogin) {
            // With email login off, the form, the forgot and register row, and the login button
            // are hidden. The alternate background below, if it exists, replaces the one set
            // above.
            if (emailPasswordLayout != null) {
                emailPasswordLayout?.visibility = View.GONE
            }
            if (forgotRegisterLayout != null) {
                forgotRegisterLayout?.visibility = View.GONE
            }
            if (loginButton != null) {
                loginButton?.visibility = View.GONE
            }
            // 设置背景
            val defResId = resources.getIdentifier(
                "bg_automatic_hw",
                "drawable", requireActivity().getPackageName()
            )
            if (defResId != 0) {
                val bgLayout = view.findViewById<FrameLayout?>(R.id.frame_login)
                bgLayout?.setBackgroundResource(defResId)
            }
        }

        // 应用GS配置的LOGO显示状态
        logoImage?.visibility = if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        // The title shows exactly when the logo is hidden, so when both views exist, exactly one
        // of them is visible.
        titleText?.visibility = if (!SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
    }

    private fun bindClickListeners() {
        forgotText?.setOnClickListener { v: View ->
            onForgotClick(
                v
            )
        }
        registerText?.setOnClickListener { v: View ->
            onRegisterClick(
                v
            )
        }
        loginButton?.setOnClickListener(DebouncedClickListener { v: View ->
            onLoginClick(
                v
            )
        })
        // 按压透明度效果（未设置到控件）
        val touchListener = View.OnTouchListener { v: View, event: MotionEvent ->
            onButtonTouch(
                v,
                event
            )
        }
    }

    private fun onForgotClick(view: View) {
        // A true result means the agreement toast was already shown, so the action is skipped.
        if (checkAgreementAccepted()) return
        if (loginListener != null) {
            loginListener?.showResetPassword()
        }
    }

    private fun onRegisterClick(view: View) {
        if (checkAgreementAccepted()) return
        if (loginListener != null) {
            loginListener?.showRegister()
        }
    }

    private fun onLoginClick(view: View) {
        if (checkAgreementAccepted()) return
        // Both values come from EmailPasswordInputController's valid getters. A null or empty result from
        // either one stops the login here, so the !! below only ever see non-empty strings.
        val email = formHelper?.validEmail
        val password = formHelper?.validPassword
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return
        }
        if (loginListener != null) {
            HWLoginActivity.loginOpenType = "13"
            loginListener?.login(email!!, password!!)
        }
    }

    private fun onExitClick(view: View) {
        onBackPressed()
    }

    override fun onBackPressed(): Boolean {
        // Popping the back stack removes this fragment. Returning true tells the caller the back
        // press was handled.
        fragmentManager?.popBackStack()
        return true
    }

    private fun onAgreementToggled(buttonView: CompoundButton, isChecked: Boolean) {
        // Stores every toggle; setupAgreement reads it back as the initial checkbox state the next
        // time the screen opens.
        AgreementHelper.setAgreed(requireContext(), isChecked)
    }

    private fun onButtonTouch(view: View, event: MotionEvent): Boolean {
        // Dims the view to 60% opacity on press and restores it on release or cancel. Returning
        // false leaves the event unconsumed, so click handling still runs.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                view.alpha = 0.6f

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                view.alpha = 1.0f
            }
        }
        return false
    }
}

/*
 * Shows the email registration screen and passes its actions to the host activity. onCreateView
 * inflates the layout and wires the views. The host must implement LoginViewCallback, since
 * send-code and register requests go to it through a weak reference. A bus subscriber takes the
 * send-code result and either starts the resend countdown or resets the button. Config flags
 * decide whether the email-code row, the referral row, the agreement checkbox and the logo are
 * shown.
 */
package com.account.session

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import java.lang.ref.WeakReference

class RegisterFragment : LoginPageFragment() {
    companion object {
        fun create(): RegisterFragment = RegisterFragment()
    }

    private lateinit var rootView: View
    private var agreeCheckBox: CheckBox? = null
    private var agreed: Boolean = false
    /**
     * This stays null when the host is not a LoginViewCallback, and then send-code and register
     * clicks do nothing.
     */
    private var listenerRef: WeakReference<LoginViewCallback>? = null
    private var form: LoginFormHelper? = null
    private var referralCodeInput: EditText? = null
    private var referralLayout: LinearLayout? = null

    /**
     * Public so a caller can set it back to true, which makes the next onStart clear the form
     * again.
     */
    var pendingInit: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginViewCallback) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // onCreateView has already created form by this point, so the clear takes effect on the
        // first start and after any reset of pendingInit.
        if (pendingInit) {
            form?.clearInputs()
            pendingInit = false
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        
        AccountApi.loadAgreement()
        bindViews()
        bindListeners()
        return rootView
    }

    private fun bindViews() {
        agreeCheckBox = rootView.findViewById(R.id.cb_agree)
        referralCodeInput = rootView.findViewById(R.id.et_referral_code)
        referralLayout = rootView.findViewById(R.id.ll_referral_code)
        val agreementText = rootView.findViewById<TextView>(R.id.tv_user_agreement)
        val codeLayout = rootView.findViewById<LinearLayout>(R.id.ll_code)
        if (AppConfigHolder.initData.productConfig.regMailVerify){
            codeLayout?.visibility = View.VISIBLE
        }else{
            codeLayout?.visibility = View.GONE
        }


        // The stored agreement choice is loaded before bindListeners attaches the change listener,
        // so this setChecked does not write the value back.
        val agreedRegister = AgreementHelper.isAgreed(requireContext())
        agreed = agreedRegister
        agreeCheckBox?.isChecked = agreedRegister

        val showServicesAndPrivacyPolicy = SDKImpl.getInstance().getConfig().showServicesAndPrivacyPolicy()
        val showLoginServicesAndPrivacyPolicy =
            SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()
        // When either policy flag is on, the checkbox and its text are hidden and the box is
        // forced to checked, so the agreement check in onRegisterClick always passes. This also
        // happens before the listener exists, so the stored choice is left as it was.
        if (showServicesAndPrivacyPolicy || showLoginServicesAndPrivacyPolicy) {
            agreeCheckBox?.setVisibility(View.GONE)
            agreementText?.setVisibility(View.GONE)
            agreeCheckBox?.isChecked = true
        } else {
            UiHelper.setAgreementText(requireActivity(), agreementText)
        }

        form = LoginFormHelper(requireActivity(), rootView)
        form?.setSendCodeListener { onSendCodeClick(it) }
        form?.setSubmitListener { onRegisterClick(it) }

        // 根据配置决定是否显示推荐码输入框
        if (AppConfigHolder.initData.productConfig.regInvite?.isOpen == true) {
            referralLayout?.visibility = View.VISIBLE
        } else {
            referralLayout?.visibility = View.GONE
        }

        // 控制logo和title的显示
        val logoView = rootView.findViewById<View>(R.id.iv_login_logo)
        val titleView = rootView.findViewById<View>(R.id.tv_title)
        // Both views read the same flag, so exactly one of the logo and the title is visible.
        logoView?.visibility = if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        titleView?.visibility = if (SdkConfig.getInstance().showLogo) View.GONE else View.VISIBLE
    }

    private fun bindListeners() {
        rootView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackClick(it) }
        agreeCheckBox?.setOnCheckedChangeListener { button, checked ->
            onAgreeChanged(button, checked)
        }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onAgreeChanged(button: CompoundButton, checked: Boolean) {
        // The choice is saved only when it really changes, so calls that repeat the current state
        // cause no storage writes.
        if (agreed != checked) {
            agreed = checked
            AgreementHelper.setAgreed(requireContext(), checked)
        }
    }

    private fun onSendCodeClick(view: View) {
        val email = form?.email
        if (email.isNullOrBlank()) return
        listenerRef?.get()?.sendCode(email, 1)
    }

    private fun onRegisterClick(view: View) {
        // Checks run in order: agreement first (the only one that shows a toast here), then email,
        // password and, when required, the code. Any null or empty value stops the request.
        if (agreeCheckBox?.isChecked != true) {
            ToastHelper.show(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return
        }
        val email = form?.email ?: return
        if (email.isEmpty()) return
        val password = form?.password ?: return
        if (password.isEmpty()) return
        // Without mail verification, code is passed as null and not as an empty string.
        val code: String? = if (AppConfigHolder.initData.productConfig.regMailVerify) {
            val value = form?.code ?: return
            if (value.isEmpty()) return
            value
        } else {
            null
        }
        // When invites are closed the referral code is sent as an empty string.
        val referralCode = if (AppConfigHolder.initData.productConfig.regInvite?.isOpen == true) {
            referralCodeInput?.text.toString()
        } else {
            ""
        }
        HWLoginActivity.loginOpenType = "13"
        listenerRef?.get()?.register(email, null, password, code, referralCode)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: LoginFailedEvent) {
        Log.d("GSRegisterFragment", "onSendEmailCodeResult: ${event.action}")
        val status = event.action
        // Only these two status strings are handled; any other event status is logged and ignored.
        // Success locks the send button for a 60-second countdown.
        if (status == "send_code.success") {
            form?.startCountdown(60)
        } else if (status == "send_code.failed") {
            form?.resetSendCodeButton()
        }
    }

}

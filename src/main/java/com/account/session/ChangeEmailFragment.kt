/*
 * Runs the first step of changing the bound email. It shows the current email, requests a code to
 * it with type 3 and submits the entered code to ChangeEmailPresenter for verification. Each
 * request opens a waiting dialog that the matching callback hides. A sent code starts a countdown
 * of 60, while a failed send resets the send button and shows a toast. A verified code moves the
 * hosting EmailBindChangeActivity to step 2 with the old email and the entered code.
 */
package com.account.session

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

class ChangeEmailFragment :
    BaseMvpFragment<ChangeEmailPresenter.ChangeEmailView, ChangeEmailPresenter>(),
    ChangeEmailPresenter.ChangeEmailView {

    private var formHelper: LoginFormHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_email_bind_change_one
    }

    override fun createPresenter(): ChangeEmailPresenter {
        return ChangeEmailPresenter(this)
    }

    override fun initView(contentView: View) {
        // The value is read once when the view is built. Both click handlers capture it and use
        // !!, so they require it to be non-null.
        val oldEmail: String? = AppConfigHolder.toQGUserBindInfo().emailAccountName
        formHelper =
            LoginFormHelper(activity, contentView).apply {
                setSendCodeListener(DebouncedClickListener {
                    showLoading("")
                    presenter.requestVerificationCode(oldEmail!!, 3)
                })
                setSubmitListener(DebouncedClickListener {
                    val code: String = this.code
                    // An empty code returns without opening a dialog or sending a request.
                    if (TextUtils.isEmpty(code)) {
                        return@DebouncedClickListener
                    }
                    showLoading("")
                    presenter.verifyEmailCode(oldEmail!!, code)
                })
            }

        val ibExit = contentView.findViewById<ImageButton>(R.id.ib_exit)
        if (ibExit != null) {
            ibExit.setOnClickListener { onBackClick(it) }
        }
        val tvOldEmail = contentView.findViewById<TextView>(R.id.tv_old_phone)
        if (tvOldEmail != null) {
            tvOldEmail.text = oldEmail
        }
    }

    override fun onCodeSent(email: String, type: Int) {
        hideLoading()
        // Only a sent code starts the countdown; a failed send resets the button so the user can
        // try again.
        formHelper?.startCountdown(60)
    }

    override fun onCodeFailed(email: String, type: Int, error: String) {
        hideLoading()
        formHelper?.resetSendCodeButton()
        ToastHelper.show(activity, error)
    }

    override fun onCodeVerified() {
        hideLoading()
        // The email is read again here rather than reused from initView. The cast requires the
        // host to be EmailBindChangeActivity.
        val oldEmail = AppConfigHolder.toQGUserBindInfo().emailAccountName
        (this.activity as EmailBindChangeActivity?)!!.showStep(
            2, oldEmail, formHelper?.code
        )
    }

    override fun onReady() {
    }

    /**
     * Back press finishes the whole activity and returns true to mark the event as handled.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    private fun onBackClick(view: View) {
        activity?.finish()
    }

    override fun showError(error: String) {
        hideLoading()
        ToastHelper.show(activity, error)
    }
}

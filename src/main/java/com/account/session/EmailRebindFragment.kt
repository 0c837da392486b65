/*
 * Screen for replacing the bound email with a new one. The user enters the new email, requests a
 * code for it and confirms. The current email and its code come in as the fragment arguments
 * "email" and "code" and are passed to EmailRebindPresenter.rebindEmail together with the new
 * pair. Click handlers live in the companion and take the panel and fragment as parameters. Each
 * request shows a loading view, and each presenter callback hides it.
 */
package com.account.session

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import com.account.session.EmailRebindPresenter.EmailRebindView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailRebindFragment : BaseMvpFragment<EmailRebindView, EmailRebindPresenter>(),
    EmailRebindView {

    /**
     * Null until initViews runs; the code callbacks skip panel updates while it is null.
     */
    private var inputPanel: LoginFormHelper? = null

    override fun createPresenter(): EmailRebindPresenter {
        return EmailRebindPresenter(this)
    }

    override fun initView(view: View) {
        // Either argument may be null here; onConfirmClick checks them only at submit time.
        val oldEmail = arguments?.getString("email")
        val oldCode = arguments?.getString("code")

        val panel = LoginFormHelper(activity, view)
        panel.setSendCodeListener(DebouncedClickListener { v -> onSendCodeClick(panel, this, v) })
        panel.setSubmitListener(DebouncedClickListener { v -> onConfirmClick(panel, this, oldEmail, oldCode, v) })
        this.inputPanel = panel

        // The exit button is optional in the layout; when present, it finishes the host activity.
        val exitButton = view.findViewById<ImageButton?>(R.id.ib_exit)
        if (exitButton != null) {
            exitButton.setOnClickListener { v -> onCloseClick(this, v) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_email_bind_change_two
    }

    override fun onRebindSuccess() {
        hideLoading()
        // The host is cast to BaseActivity so finishWithOK can end the screen with a success
        // result.
        (activity as BaseActivity?)?.finishWithOK()
    }

    override fun onRebindFailed(error: String) {
        hideLoading()
        ToastHelper.show(activity, error)
    }

    override fun onCodeSent(email: String, type: Int) {
        hideLoading()
        // A sent code starts the panel countdown with 60.
        inputPanel?.startCountdown(60)
    }

    override fun onCodeFailed(email: String, type: Int, error: String) {
        hideLoading()
        // A failed send resets the button so the user can request again, and the error is
        // shown as a toast.
        inputPanel?.resetSendCodeButton()
        ToastHelper.show(activity, error)
    }

    override fun onViewDestroyed() {
    }

    companion object {
        private fun onSendCodeClick(
            panel: LoginFormHelper,
            fragment: EmailRebindFragment,
            view: View
        ) {
            val email = panel.email
            // An empty email returns before the loading view appears, so nothing is left to hide.
            if (TextUtils.isEmpty(email)) {
                return
            }
            fragment.showLoading("")
            // Requests a code for the new email, passing type 2 to the presenter.
            fragment.presenter.requestVerificationCode(email, 2)
        }

        private fun onConfirmClick(
            panel: LoginFormHelper,
            fragment: EmailRebindFragment,
            oldEmail: String?,
            oldCode: String?,
            view: View
        ) {
            // The new email and code are both required; if either is empty, the click returns with
            // no loading view and no request.
            val newEmail = panel.email
            if (TextUtils.isEmpty(newEmail)) {
                return
            }
            val newCode = panel.code
            if (TextUtils.isEmpty(newCode)) {
                return
            }
            fragment.showLoading("")
            // If the current email or code is missing from the arguments, a "params error" toast
            // is shown instead of a request.
            if (!TextUtils.isEmpty(oldEmail) && !TextUtils.isEmpty(oldCode)) {
                fragment.presenter.rebindEmail(oldEmail!!, oldCode!!, newEmail, newCode)
            } else {
                fragment.hideLoading()
                ToastHelper.show(fragment.requireActivity(), "params error")
            }
        }

        private fun onCloseClick(fragment: EmailRebindFragment, view: View) {
            fragment.requireActivity().finish()
        }
    }
}

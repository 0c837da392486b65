/*
 * Shows an account-deletion confirmation screen and asks TrashAccountPresenter to delete the
 * account. The confirm button is enabled only when the typed text exactly matches a string
 * resource. The presenter answers through onAccountDestroyed or onTrashFailed, and each of these
 * hides the loading dialog, shows a message and then calls the FinishListener. The cancel button
 * calls the FinishListener directly. On success the SDK is also logged out against the hosting
 * activity. One the system makes again has no listener; the user centre replaces it.
 */
package com.account.session

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

class TrashAccountFragment(private val listener: FinishListener? = null) :
    BaseMvpFragment<TrashAccountPresenter.TrashAccountView, TrashAccountPresenter>(),
    TrashAccountPresenter.TrashAccountView {

    interface FinishListener {
        fun onFinish()
    }

    override fun getLayoutId() = R.layout.qg_fragment_trash_account_confirm
    override fun createPresenter() = TrashAccountPresenter(this)
    override fun onReady() {
    }

    override fun initView(contentView: View) {
        Log.d("GSTrashAccountConfirm", "initView")
        contentView.findViewById<Button?>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            onYesClick(
                it
            )
        }
        contentView.findViewById<Button?>(R.id.hw_btn_destroy_account_no)?.setOnClickListener {
            onCancelClick(
                it
            )
        }
        // The watcher gets the whole content view so that it can look up the confirm button again
        // on every text change.
        contentView.findViewById<EditText?>(R.id.et_input)
            ?.addTextChangedListener(ConfirmInputWatcher(contentView))
    }

    private fun onYesClick(view: View) {
        // The loading indicator shown here is hidden only in onAccountDestroyed or onTrashFailed,
        // so every request must end in one of those callbacks.
        showLoading("")
        Log.d("GSTrashAccountConfirm", "request api")
        presenter.destroyAccount()
    }

    private fun onCancelClick(view: View) {
        listener?.onFinish()
    }

    override fun onAccountDestroyed() {
        hideLoading()

        // The toast and the logout run only while an activity is attached, but listener.onFinish
        // runs either way.
        activity?.let {
            ToastHelper.show(
                it,
                SDKImpl.getInstance().getContext()
                    .getString(R.string.hw_account_trash_success_content_1)
            )
            SDKImpl.getInstance().logout(it)
        }
        listener?.onFinish()
    }

    override fun onTrashFailed(code: Int, msg: String) {
        Log.d("GSTrashAccountConfirm", "trashAccountFail $msg")
        hideLoading()
        // Only code 40082 is shown as an alert; every other failure code gets a plain toast before
        // the screen finishes.
        if (code == 40082) {
            ToastHelper.showAlert(requireActivity(), msg)
        } else {
            ToastHelper.show(requireActivity(), msg)
        }
        listener?.onFinish()
    }

    class ConfirmInputWatcher(private val view: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            //设置可点击/不可点击
            val btnDestroyAccountYes = view.findViewById<Button?>(R.id.hw_btn_destroy_account_yes)
            // The whole text must equal the resource string exactly, so a single trailing space
            // leaves the button disabled. A null Editable also disables it.
            s?.let {
                val result =
                    s.toString() == SDKImpl.getInstance().getContext()
                        .getString(R.string.hw_account_trash_content_confirm_input)
                btnDestroyAccountYes?.isEnabled = result
            } ?: let {
                btnDestroyAccountYes?.isEnabled = false
            }
        }
    }

}

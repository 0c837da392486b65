/*
 * Shows the account-removal confirmation screen and passes the user's yes or no choice to the
 * callback. When the product config has a positive trash time, pressing yes hides the screen's
 * root layout and opens a dialog instead. That dialog cannot be cancelled and states the trash
 * time. Only its own buttons end it, and each one dismisses the dialog before calling the
 * callback.
 */
package com.account.session

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

/**
 * Both the yes-button handler and the dialog report the outcome only through this callback. The
 * fragment never closes itself. One the system makes again has no callback; the user centre
 * replaces it.
 */
class DestroyAccountFragment(private val listener: DestroyAccountCallback? = null) : BaseFragment2() {
    /**
     * Kept so the yes handler can hide the screen while the dialog is up. No code here makes it
     * visible again after the dialog closes.
     */
    private var rootLayout: View? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }


    override fun bindViews(view: View) {
        rootLayout = view.findViewById(R.id.ll_root)
        // Any trash time of zero or less skips the dialog and confirms right away. For example, 7
        // opens the dialog with 7 formatted into its text, and 0 calls onConfirm directly.
        view.findViewById<Button?>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener { v: View? ->
            if (AppConfigHolder.initData.productConfig.trashTime > 0) {
                rootLayout?.visibility = View.GONE
                showTrashTimeDialog(requireActivity(), AppConfigHolder.initData.productConfig.trashTime)
            } else {
                listener?.onConfirm()
            }
        }
        view.findViewById<Button?>(R.id.hw_btn_destroy_account_no)?.setOnClickListener { v: View? ->
            listener?.onCancel()
        }
    }

    /**
     * Inflates the same layout the fragment uses, so the dialog gets the same yes and no button
     * ids. The buttons are typed non-null, so a layout without them throws here. The content text
     * is optional.
     */
    private fun showTrashTimeDialog(context: Context, trashTime: Int) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.qg_fragment_trash_account, null)

        val tvContent: TextView? = dialogView.findViewById(R.id.tv_content)
        val btnYes: Button = dialogView.findViewById(R.id.hw_btn_destroy_account_yes)
        val btnNo: Button = dialogView.findViewById(R.id.hw_btn_destroy_account_no)
        // The format string comes from the SDK's context rather than the context passed in, with
        // trashTime as its single argument.
        tvContent?.text =
            String.format(SDKImpl.getInstance().getContext().getString(R.string.trash_time_tips), trashTime)

        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(dialogView)
        // Non-cancellable, so back and outside taps are ignored and only the two buttons can end
        // the dialog.
        dialog.setCancelable(false)

        btnYes.setOnClickListener {
            dialog.dismiss()
            listener?.onConfirm()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
            listener?.onCancel()
        }
        dialog.show()
    }

    interface DestroyAccountCallback {
        fun onConfirm()
        fun onCancel()
    }


    override fun onBackPressed(): Boolean = false
}

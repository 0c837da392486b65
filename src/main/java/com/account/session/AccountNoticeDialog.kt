/*
 * The account name comes from the arguments that newInstance fills under "userName". The dismiss
 * listener set on an instance is called once and then dropped.
 */
package com.account.session

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * The welcome notice after a login: shows the account name and closes on a tap or after
 * [SHOW_MS]. The dismiss listener is told when it closes.
 */
class AccountNoticeDialog : DialogFragment() {
    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dialog_account_notice, container, false)
        // requireArguments throws for an instance made without newInstance.
        view.findViewById<TextView>(R.id.tv_notice_username).text = requireArguments().getString("userName")
        // dismissAllowingStateLoss keeps a close after the state is saved from throwing.
        view.setOnClickListener { dismissAllowingStateLoss() }
        // The timed close first checks isAdded, because a tap may already have dismissed the
        // dialog before the delay runs out.
        view.postDelayed({ if (isAdded) dismissAllowingStateLoss() }, SHOW_MS)
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
        // Clearing the listener after the call means a second dismiss calls no one.
        dismissListener = null
    }

    companion object {
        const val SHOW_MS = 2000L

        @JvmStatic
        fun newInstance(userName: String?): AccountNoticeDialog {
            return AccountNoticeDialog().apply {
                arguments = Bundle().apply { putString("userName", userName) }
            }
        }
    }
}

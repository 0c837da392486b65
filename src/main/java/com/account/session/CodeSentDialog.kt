/*
 * Tells the player that a verification code was mailed. The text it shows is the tag it is shown
 * under, so a plain show(fm, text) is enough for a resend; showWithListener also hears the confirm.
 */
package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

class CodeSentDialog : DialogFragment() {
    interface CodeSentListener {
        fun onConfirm()
    }

    private var listener: CodeSentListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): CodeSentDialog = CodeSentDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dialog_code_sent, container, false)
        view.findViewById<TextView>(R.id.tv_message).text = tag
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onConfirm()
        }
        return view
    }

    fun showWithListener(manager: FragmentManager, text: String, listener: CodeSentListener) {
        this.listener = listener
        show(manager, text)
    }
}

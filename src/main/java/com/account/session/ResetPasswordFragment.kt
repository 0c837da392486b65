/*
 * Second step of the password reset: the mailed code and a new password for the account set by
 * setAccount go to the host's resetPassword, which logs the account in. The send button asks for
 * another code; the host then only shows the confirmation.
 */
package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity

class ResetPasswordFragment : LoginPageFragment() {
    private var account: String = ""
    private var form: LoginFormHelper? = null

    fun setAccount(account: String) {
        this.account = account
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_reset_password, container, false)
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { requireActivity().onBackPressed() }
        view.findViewById<TextView>(R.id.tv_account).text = account
        form = LoginFormHelper(requireActivity(), view)
        form?.setSendCodeListener { (activity as? LoginViewCallback)?.sendCode(account, 4) }
        form?.setSubmitListener { onSubmit() }
        return view
    }

    private fun onSubmit() {
        // The getters toast and return "" on a bad value, which stops the request.
        val code = form?.code ?: return
        if (code.isEmpty()) return
        val password = form?.password ?: return
        if (password.isEmpty()) return
        HWLoginActivity.loginOpenType = "13"
        (activity as? LoginViewCallback)?.resetPassword(account, code, password)
    }
}

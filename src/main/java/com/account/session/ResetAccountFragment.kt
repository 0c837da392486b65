/*
 * First step of the password reset: the player types the account email and asks for a code
 * (type 4). The host shows CodeSentDialog when it is sent and then opens ResetPasswordFragment.
 */
package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R

class ResetAccountFragment : LoginPageFragment() {
    private var form: LoginFormHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_reset_account, container, false)
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { requireActivity().onBackPressed() }
        form = LoginFormHelper(requireActivity(), view)
        // LoginFormHelper checks the address (toast on a bad one) before this runs.
        form?.setSendCodeListener { (activity as? LoginViewCallback)?.sendCode(form!!.email, 4) }
        return view
    }
}

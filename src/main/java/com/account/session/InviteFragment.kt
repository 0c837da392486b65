/*
 * Shown after a login whose account still needs activation: the invite code goes to
 * LoginPresenter.activateInviteCode. Success finishes the login through the host; a refusal
 * arrives as a LoginFailedEvent and its message is shown under the field.
 */
package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R

class InviteFragment : LoginPageFragment() {
    private var codeInput: EditText? = null
    private var errorText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_invite, container, false)
        codeInput = view.findViewById(R.id.et_invite_code)
        errorText = view.findViewById(R.id.tv_invite_error)
        view.findViewById<View>(R.id.btn_submit).setOnClickListener { onSubmit() }
        return view
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private fun onSubmit() {
        val code = codeInput?.text.toString().trim()
        if (code.isEmpty()) return
        errorText?.visibility = View.GONE
        // The presenter reports to the host activity, which finishes the login on success.
        LoginPresenter(requireActivity() as LoginPresenter.LoginView).activateInviteCode(code)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginFailedEvent) {
        if ("action.active_invite_code" == event.action) {
            errorText?.text = event.msg
            errorText?.visibility = View.VISIBLE
        }
    }
}

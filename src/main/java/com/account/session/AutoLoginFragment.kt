package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * The auto-login dialog: shows the saved account for a moment, then asks the host to log in with
 * the saved token. "Switch account" before that goes back to the login page instead. The host
 * calls notifyLoginSuccess when the token login has succeeded.
 */
class AutoLoginFragment : DialogFragment() {

    interface AutoLoginListener {
        fun loginWithToken(token: String)
        fun backToLogin()
        fun onAutoLoginComplete()
    }

    private var listener: AutoLoginListener? = null
    private val startLogin = Runnable {
        listener?.loginWithToken(requireArguments().getString("token", ""))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_auto_login, container, false)
        view.findViewById<TextView>(R.id.tv_auto_login_name).text = requireArguments().getString("userName")
        view.findViewById<View>(R.id.tv_switch_account).setOnClickListener {
            view.removeCallbacks(startLogin)
            LoginTracker.onSwitchAccountClick()
            dismissAllowingStateLoss()
            listener?.backToLogin()
        }
        view.postDelayed(startLogin, LOGIN_DELAY_MS)
        return view
    }

    fun notifyLoginSuccess() {
        dismissAllowingStateLoss()
        listener?.onAutoLoginComplete()
    }

    companion object {
        const val LOGIN_DELAY_MS = 1500L

        @JvmStatic
        fun newInstance(userName: String?, token: String, listener: AutoLoginListener): AutoLoginFragment {
            return AutoLoginFragment().apply {
                arguments = Bundle().apply {
                    putString("userName", userName)
                    putString("token", token)
                }
                this.listener = listener
            }
        }
    }
}

/*
 * Gives subclasses a LoadingDialog show and hide pair bound to the hosting activity, and a
 * settable LoginListener.
 */
package com.account.session

import android.util.Log

/**
 * An easy base for controlled fragment.
 */
 abstract class BaseFragment : LoginPageFragment() {
    var loginListener: LoginListener? = null
    fun showWaitingDialog(info: String?) {
        Log.d(this.javaClass.simpleName, "showWaitingDialog")
        LoadingDialog.show(
            requireActivity(),
            info
        )
    }

    /**
     * requireActivity throws when the fragment is detached, so call this only while it is
     * attached.
     */
    fun hideWaitingDialog() {
        LoadingDialog.hide(
            requireActivity()
        )
    }
}

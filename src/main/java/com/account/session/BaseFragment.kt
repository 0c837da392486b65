/*
 * Gives subclasses a loading dialog show and hide pair bound to the hosting activity, and a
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
        LoadingHelper.show(
            requireActivity(),
            info
        )
    }

    /**
     * requireActivity throws when the fragment is detached, so call this only while it is
     * attached.
     */
    fun hideWaitingDialog() {
        LoadingHelper.dismiss(
            requireActivity()
        )
    }
}

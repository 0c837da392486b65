package com.account.session

import androidx.fragment.app.Fragment

/** Base of the login pages: a back press the page may take, and the activity's loading dialog. */
abstract class LoginPageFragment : Fragment() {
    /** True when the page handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    fun showLoading(msg: String?) {
        LoadingHelper.show(requireActivity(), msg)
    }

    fun hideLoading() {
        LoadingHelper.dismiss(requireActivity())
    }
}

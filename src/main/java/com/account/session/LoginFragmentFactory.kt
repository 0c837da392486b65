package com.account.session

/**
 * Makes the login pages HWLoginActivity shows: the main page and the alternate one that
 * switchLoginType opens.
 */
object LoginFragmentFactory {
    fun createLoginFragment(): BaseFragment = LoginFragment2()

    fun createAlternateLoginFragment(): BaseFragment = LoginFragment()
}

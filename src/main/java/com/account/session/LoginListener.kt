package com.account.session

/**
 * The host of the login pages (BaseFragment.loginListener): the logins, the provider results and
 * the moves between pages.
 */
interface LoginListener : LoginActionListener, LoginCallback {
    /** 10 opens the email page, any other type the alternate login page. */
    fun switchLoginType(type: Int)
    fun showRegister()
    fun showResetPassword()
    /** Back to the page before. */
    fun goBack()
    /** Closes the login screen; the game is told state 2. */
    fun cancelLogin()
}

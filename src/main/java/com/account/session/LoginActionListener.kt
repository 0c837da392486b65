package com.account.session

/**
 * The two logins a page starts itself: guest, and email with password.
 */
interface LoginActionListener {
    fun guestLogin()
    fun login(userName: String, password: String)
}

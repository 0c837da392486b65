package com.account.session

/**
 * What the form pages (register, reset password, bind) ask of the activity hosting them. Code
 * types: 1 register, 2 new email, 3 current email, 4 reset password.
 */
interface LoginViewCallback {
    fun sendCode(account: String, type: Int)
    fun register(username: String, agreement: String?, password: String, code: String?, referral: String?)
    fun resetPassword(account: String, code: String, password: String)
    fun bindAccount(account: String, password: String, code: String?, areaCode: String?)
    fun checkAccount(account: String)
    fun onRefresh()
}

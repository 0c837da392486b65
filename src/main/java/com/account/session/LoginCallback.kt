package com.account.session

/**
 * How a provider's sign-in ends, as a login page reports it to its host: success hands over the
 * provider's uid, user name and tokens with the openType, cancel and error end the attempt.
 */
interface LoginCallback {
    fun onLoginSuccess(uid: String, userName: String?, accessToken: String?, appToken: String?, openType: String)
    fun onLoginCancel()
    fun onLoginError(message: String)
}

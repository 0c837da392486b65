package com.account.session

import android.util.Patterns

/**
 * The form rules: an email address, a password of 6 to 20 characters, a 6-digit mailed code.
 */
object InputValidator {
    @JvmStatic
    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    @JvmStatic
    fun isValidPassword(password: String?): Boolean = password != null && password.length in 6..20

    @JvmStatic
    fun isValidCode(code: String?): Boolean = code != null && code.matches(Regex("\\d{6}"))
}

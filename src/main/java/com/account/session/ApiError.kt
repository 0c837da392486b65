/*
 * Carries an error code and message as an exception and compares by value: errors with the same
 * code and msg are equal and hash alike. toString prints both fields.
 */
package com.account.session

class ApiError(val code: Int, val msg: String) : Exception(msg) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiError) return false

        if (code != other.code) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        return code.hashCode() * 31 + msg.hashCode()
    }

    override fun toString(): String {
        return "code:$code,msg:$msg"
    }
}

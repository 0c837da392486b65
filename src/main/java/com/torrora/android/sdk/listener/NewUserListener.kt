package com.torrora.android.sdk.listener

/** What the game may hand in to hear of a newly created account. */
fun interface NewUserListener {
    fun succeed(uid: String, userName: String)
}

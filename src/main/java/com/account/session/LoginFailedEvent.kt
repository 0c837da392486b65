package com.account.session

/** Posted on the EventBus when an account action fails or ends; action names what happened. */
class LoginFailedEvent @JvmOverloads constructor(val action: String, val msg: String = "")

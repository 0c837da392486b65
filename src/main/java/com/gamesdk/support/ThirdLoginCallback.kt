package com.gamesdk.support

import com.account.session.EmptyResultListener

/** The provider callback of the no-UI login activities; they override the answers they handle. */
abstract class ThirdLoginCallback : EmptyResultListener()

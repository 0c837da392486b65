package com.account.session

import androidx.fragment.app.FragmentActivity

/** Gives the visible login page the back press first. */
object BackPressHelper {
    fun handleBackPressed(activity: FragmentActivity): Boolean {
        val page = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible && it is LoginPageFragment }
        return (page as LoginPageFragment?)?.onBackPressed() ?: false
    }
}

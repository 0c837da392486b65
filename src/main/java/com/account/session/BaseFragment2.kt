/*
 * Base of the plain (presenter-less) user-centre pages: inflates getLayoutId() and hands the view
 * to bindViews.
 */
package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment2 : LoginPageFragment() {

    abstract fun getLayoutId(): Int
    abstract fun bindViews(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        bindViews(view)
        return view
    }
}

package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.account.session.ListenerHolder
import com.torrora.android.sdk.base.BaseActivity

/** A screen with a presenter that holds it as its listener, released when the screen goes. */
abstract class MvpBaseActivity<P : ListenerHolder<*>> : BaseActivity() {

    protected lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        presenter.clearListener()
        super.onDestroy()
    }
}

/*
 * Base of the user-centre pages that talk to a presenter: inflates getLayoutId(), makes the
 * presenter once, hands the view to initView and then calls onReady. The presenter's listener is
 * cleared when the view goes, so late answers from the server reach no dead view.
 */
package com.account.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseMvpFragment<V, P : ListenerHolder<*>> : LoginPageFragment() {

    val presenter: P by lazy { createPresenter() }

    abstract fun getLayoutId(): Int
    abstract fun createPresenter(): P
    abstract fun initView(contentView: View)

    open fun onReady() {
    }

    open fun onViewDestroyed() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        onReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.clearListener()
        onViewDestroyed()
    }
}

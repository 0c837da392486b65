package com.account.session

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only when the previous one it passed is at least [interval] ms ago, so a
 * double tap sends one request.
 */
class DebouncedClickListener @JvmOverloads constructor(
    private val listener: View.OnClickListener,
    private val interval: Long = 1000L
) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < interval) return
        lastClick = now
        listener.onClick(v)
    }
}

package com.account.session

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only when the previous one it passed is at least [INTERVAL_MS] ago, so a
 * double tap sends one request.
 */
class DebouncedClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < INTERVAL_MS) return
        lastClick = now
        listener.onClick(v)
    }

    companion object {
        const val INTERVAL_MS = 1000L
    }
}

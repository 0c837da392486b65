/*
 * Turns a TextView into a send-code button with a fixed 60-second countdown. The button is
 * disabled while counting and shows the seconds left. When the countdown ends, the button is
 * enabled again with the caller's text.
 */
package com.account.session

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

class SendCodeButton(private val button: TextView) {
    private var countDownTimer: CountDownTimer? = null

    /**
     * Wraps the given listener and forwards each click to it unchanged.
     */
    fun setOnClickListener(onClickListener: View.OnClickListener) {
        button.setOnClickListener(
            View.OnClickListener { v: View? ->
                onClickListener.onClick(
                    v
                )
            })
    }

    /**
     * Cancels any earlier timer before starting, so only one countdown drives the label. "60s" is
     * shown at once, and btnText is applied only in onFinish.
     */
    fun startCountdown(btnText: String) {
        button.setEnabled(false)
        button.setText("60s")
        button.setVisibility(View.VISIBLE)

        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }

        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                button.setText((millisUntilFinished / 1000).toString() + "s")
            }

            override fun onFinish() {
                button.setEnabled(true)
                button.setText(btnText)
            }
        }.start()
    }

    /**
     * Leaves the button disabled and showing its last seconds text, because this method does not
     * reset either.
     */
    fun cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }
}

/*
 * First DMA consent screen, with three exits that each finish it: Accept records consent as true,
 * back records it as false, and "more options" hands over to DMAOptionUI2ConfigActivity without
 * recording anything.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager

class DMAOptionUI2Activity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2Activity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2)
        setupListeners()
    }

    private fun setupListeners() {
        // The safe call on findViewById means that if the layout lacks a button, its action is
        // simply not wired.
        findViewById<Button>(R.id.btn_1)?.setOnClickListener { onAcceptClicked(it) }
        findViewById<Button>(R.id.btn_2)?.setOnClickListener { onMoreOptionsClicked(it) }
        // The callback is tied to this activity's lifecycle; back counts as declining, so false is
        // sent before the screen closes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2Act", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false)
                finish()
            }
        })
    }

    private fun onAcceptClicked(view: View) {
        Log.d("GSDMAUI2Act", "Accept")
        HWFirebaseManager.getInstance().setDMAConfig(true)
        finish()
    }

    private fun onMoreOptionsClicked(view: View) {
        // The config screen is started before finish so that it replaces this one, and the consent
        // choice is left to that screen.
        DMAOptionUI2ConfigActivity.start(this)
        finish()
    }
}

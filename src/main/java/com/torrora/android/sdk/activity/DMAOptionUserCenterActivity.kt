/*
 * Shows two consent checkboxes whose starting states come from the "SDK_DMA_OPTION" preference
 * group. A box starts ticked when no value is stored for it. Pressing continue sends both choices
 * to ConsentUpdater and then to ConsentRecorder. It then writes the choices back to the same
 * preference group with a "had_show" flag and closes the screen. Nothing is passed in through the
 * intent, so every value on this screen comes from preferences.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.gamesdk.support.ConsentRecorder
import com.gamesdk.support.ConsentUpdater
import com.gamesdk.support.PreferenceHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class DMAOptionUserCenterActivity : BaseActivity() {

    private var adCheckBox: CheckBox? = null
    private var userDataCheckBox: CheckBox? = null

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DMAOptionUserCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_dma_option)
        initViews()
    }

    private fun initViews() {
        adCheckBox = findViewById(R.id.cb_option_ad)
        userDataCheckBox = findViewById(R.id.cb_option_user_data)

        // The default of true means a user who has never saved shows both boxes ticked; a stored
        // false can only come from an earlier save.
        adCheckBox?.isChecked = PreferenceHelper.getBoolean(this, "SDK_DMA_OPTION", "ad_personalization", true)
        userDataCheckBox?.isChecked = PreferenceHelper.getBoolean(this, "SDK_DMA_OPTION", "user_data", true)

        val btnContinue = findViewById<Button>(R.id.btn_continue)
        btnContinue?.setOnClickListener {
            // If a checkbox view was not found, the choice is saved as no consent rather than
            // keeping the stored value.
            val adChecked = adCheckBox?.isChecked ?: false
            val userDataChecked = userDataCheckBox?.isChecked ?: false

            saveConsent(adChecked, userDataChecked)

            finish()
        }
    }

    /**
     * The order is updater, then recorder, then preferences. The preference keys are the ones
     * initViews reads, so reopening the screen shows the last saved choices.
     */
    private fun saveConsent(hasConsentForAdsPersonalization: Boolean, hasConsentForDataUsage: Boolean) {
        ConsentUpdater.getInstance().updateConsent(
            hasConsentForAdsPersonalization,
            hasConsentForDataUsage
        )

        ConsentRecorder.getInstance().recordConsent(
            this,
            hasConsentForAdsPersonalization,
            hasConsentForDataUsage
        )

        PreferenceHelper.put(this, "SDK_DMA_OPTION",
            "ad_personalization", hasConsentForAdsPersonalization)

        PreferenceHelper.put(this, "SDK_DMA_OPTION",
            "user_data", hasConsentForDataUsage)

        // The "had_show" flag is set here, when continue is pressed, and not in onCreate, so
        // merely opening the screen does not set it.
        PreferenceHelper.put(this, "SDK_DMA_OPTION",
            "had_show", true)
    }
}

/*
 * Detailed DMA consent screen with two tabs, categories and services, each an OptionFragment whose
 * checkboxes show one shared companion value, dmaOption (1 means enabled, 0 means disabled).
 * onCreate loads that value from preferences, and the Disable and Enable buttons or any checkbox
 * change it. Button changes are redrawn by refreshing the OptionFragments. Accept sends dmaOption
 * == 1 to HWFirebaseManager, back sends false, and both then finish.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.account.session.AccountApi
import com.gamesdk.support.PreferenceHelper
import com.account.session.AppConfigHolder
import com.account.session.DataItem
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager

class DMAOptionUI2ConfigActivity : BaseActivity() {
    companion object {
        /**
         * The value lives in the companion, so it is shared across instances and outlives this
         * screen; OptionListAdapter reads and writes it, and any value other than 1 counts as
         * disabled.
         */
        private var dmaOption = 1

        fun start(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2ConfigActivity::class.java)
            activity.startActivity(intent)
        }

        fun getDmaOption(): Int {
            return dmaOption
        }

        fun setDmaOption(option: Int) {
            dmaOption = option
        }
    }

    private var categoriesFragment: OptionFragment? = null
    private var servicesFragment: OptionFragment? = null
    private var categoriesText: TextView? = null
    private var servicesText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2_config)
        // Reloaded on every creation, replacing whatever a previous instance left in the shared
        // field; the fallback argument 1 matches the field's initial value.
        dmaOption = PreferenceHelper.getInt(
            this,
            "SDK_DMA_OPTION",
            "firebase",
            1
        )
        setupViews()
        // The privacy and agreement clicks read AppConfigHolder.agreement; when it or the chosen
        // URL is null, the click does nothing.
        AccountApi.loadAgreement()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.tv_privacy)?.setOnClickListener { onPrivacyClicked(it) }
        findViewById<TextView>(R.id.tv_agreement)?.setOnClickListener { onAgreementClicked(it) }

        val categoryDataItems = arrayListOf<DataItem>(DataItem(
                1,
                "Measurement",
                "These technologies are used to measure performance on both product and marketing, to provide a better service",
                "1. Firebase"
        ))
        val serviceDataItems = arrayListOf<DataItem>(
            DataItem(
                1,
                "Firebase",
                "Measurement"
            )
        )

        categoriesFragment = OptionFragment.newInstance(categoryDataItems)
        servicesFragment = OptionFragment.newInstance(serviceDataItems)
        categoriesText = findViewById<TextView>(R.id.tv_catagories)
        servicesText = findViewById<TextView>(R.id.tv_services)

        // The starting colours mark the categories tab as selected, matching the fragment shown
        // first below.
        categoriesText?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesText?.setTextColor(resources.getColor(R.color.hw_white))

        categoriesText?.setOnClickListener {
            onCategoriesTabClicked(it)
        }

        servicesText?.setOnClickListener {
            onServicesTabClicked(it)
        }

        findViewById<Button>(R.id.btn_1)?.setOnClickListener {
            onDisableClicked(it)
        }

        findViewById<Button>(R.id.btn_2)?.setOnClickListener {
            onEnableClicked(it)
        }

        findViewById<Button>(R.id.btn_3)?.setOnClickListener {
            onAcceptClicked(it)
        }

        // Categories is shown first; the services fragment is added only the first time its tab is
        // clicked.
        categoriesFragment?.let {
            showFragment(it)
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2ConfigAct", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false)
                finish()
            }
        })
    }

    private fun onPrivacyClicked(view: View) {
        val privacyUrl = AppConfigHolder.agreement?.privacy
        privacyUrl?.let {
            WebActivity.start(this, "", it)
        }
    }

    private fun onAgreementClicked(view: View) {
        val signupUrl = AppConfigHolder.agreement?.agreement
        signupUrl?.let {
            WebActivity.start(this, "", it)
        }
    }

    private fun onCategoriesTabClicked(view: View) {
        categoriesText?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesText?.setTextColor(resources.getColor(R.color.hw_white))

        categoriesFragment?.let {
            showFragment(it)
        }
    }

    private fun onServicesTabClicked(view: View) {
        categoriesText?.setTextColor(resources.getColor(R.color.hw_white))
        servicesText?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))

        servicesFragment?.let {
            showFragment(it)
        }
    }

    private fun onDisableClicked(view: View) {
        // Sets the shared value and then refreshes every attached OptionFragment, hidden ones
        // included, so both tabs redraw their checkboxes as unchecked.
        dmaOption = 0
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is OptionFragment) {
                fragment.refreshList()
            }
        }
    }

    private fun onEnableClicked(view: View) {
        dmaOption = 1
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is OptionFragment) {
                fragment.refreshList()
            }
        }
    }

    private fun onAcceptClicked(view: View) {
        Log.d("GSDMAUI2ConfigAct", "Accept")
        // Only option 1 counts as consent; for example, after Disable dmaOption is 0 and false is
        // sent.
        HWFirebaseManager.getInstance().setDMAConfig(dmaOption == 1)
        finish()
    }

    private fun showFragment(fragment: OptionFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hide every fragment, then add or show the requested one
        for (f in supportFragmentManager.fragments) {
            transaction.hide(f)
        }

        if (!fragment.isAdded) {
            transaction.add(R.id.fragment_container, fragment)
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
        // commit is asynchronous, so the first time a fragment is shown its adapter is still null
        // and this call does nothing; its list is built later in onCreateView from the current
        // dmaOption.
        fragment.refreshList()
    }

}

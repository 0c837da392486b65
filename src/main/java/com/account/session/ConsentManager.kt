/*
 * Runs the consent flow of Google's User Messaging Platform. gatherConsent first checks that the
 * library class is on the classpath, then builds request parameters and requests a consent info
 * update. When the UMP_Test config flag is set, the parameters also force the EEA debug geography
 * and register a test device id. On success onConsentInfoUpdated shows the form if one is
 * available; any error is only logged. The cached ConsentInformation and the availability flag
 * live in this singleton and are reused across calls.
 */
package com.account.session

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {
    private var consentInformation: ConsentInformation? = null
    private var isUmpAvailable = false


    /**
     * This guard keeps the form from loading unless gatherConsent found the library class; the
     * completion callback only logs the result.
     */
    private fun showConsentForm(activity: Activity) {
        if(!isUmpAvailable) return
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity
        ) { loadAndShowError ->
            onConsentFormDismissed(loadAndShowError)
        }
    }

    @JvmStatic
    fun gatherConsent(activity: Activity) {

        // Class.forName throws when the UMP library is absent, so the method returns before it
        // touches any UMP type.
        try {
            Class.forName("com.google.android.ump.UserMessagingPlatform")
            isUmpAvailable = true
        }catch (ex: Exception){
            isUmpAvailable = false
            return
        }


        //ump test
        val isTest = ConfigHelper.getBoolean(
            activity,
            "UMP_Test"
        )
        val testDeviceHashedId = ConfigHelper.getString(
            activity,
            "UMP_TestDeviceHashedId"
        )

        // Create a ConsentRequestParameters object.
        // Set tag for under age of consent. Here false means users are not under age of consent.
        val params: ConsentRequestParameters

        // Test mode forces the EEA debug geography so that a consent form is expected, and it
        // registers the hashed device id read from config.
        if (isTest) {
            val debugSettings = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(testDeviceHashedId)
                .build()
            params = ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build()
        } else {
            params = ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
        }

        // The instance is fetched once and cached, so later calls reuse it.
        if(consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        }
        consentInformation?.requestConsentInfoUpdate(
            activity,
            params, {
                onConsentInfoUpdated(activity)
            }
        ) { requestConsentError ->

            onConsentFormError(requestConsentError)
        }
    }

    private fun onConsentInfoUpdated(activity: Activity) {
        Log.d("GSUMPImpl", "requestConsentInfoUpdate successfully")
        // The consent information state was updated.
        // You are now ready to check if a form is available.
        if (consentInformation?.isConsentFormAvailable == true) {
            showConsentForm(activity)
        } else {
            Log.d("GSUMPImpl", "Consent form is not available ${consentInformation?.consentStatus}")
        }
    }

    private fun onConsentFormDismissed(formError: FormError?) {
        Log.d(
            "GSUMPImpl",
            "Consent gathering process is complete " + (formError?.message ?: "")
        )
    }

    /**
     * A null error is ignored; otherwise the code and message are logged as "code: message".
     */
    private fun onConsentFormError(formError: FormError?) {
        if (formError != null) {
            val formResult = String.format("%s: %s", formError.errorCode, formError.message)
            Log.w("GSUMPImpl", "presentForm requestConsentInfoUpdate--->$formResult")
        }
    }
}

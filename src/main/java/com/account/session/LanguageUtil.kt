/*
 * Saves the chosen language tag in preferences and applies it. On Android 13 and later it sets the
 * per-app locales through LocaleManager and leaves contexts untouched. On older versions,
 * wrapContext builds a context whose configuration carries the locale read from ConfigHelper.
 */
package com.account.session

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log

import com.gamesdk.support.PreferenceHelper
import java.util.Locale

object LanguageUtil {
    @JvmStatic
    fun wrapContext(context: Context): Context {
        // From Android 13 the system applies the app locales set in setAppLanguage, so the context
        // is returned as is.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            updateResources(context)
        else context
    }

    @JvmStatic
    fun setAppLanguage(context: Context, language: String) {
        Log.d("GSLanguageUtil", "setAppLanguage: language = $language")
        // An empty tag returns before anything is saved or applied.
        if (TextUtils.isEmpty(language)) return

        saveLanguage(context, language)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val lm = context.getSystemService(
                LocaleManager::class.java
            )
            // Throws if the LocaleManager service is unavailable. The tag string may hold several
            // comma-separated tags.
            lm!!.applicationLocales = LocaleList.forLanguageTags(language)
        }
    }

    /**
     * Maps Chinese region tags case-insensitively, so "zh-TW" becomes Locale.TAIWAN and both
     * "zh-HK" and "zh-MO" become zh_HK. Any other value, such as "en", goes straight to
     * Locale(language). Throws if ConfigHelper returns null.
     */
    private fun updateResources(context: Context): Context {
        val language = ConfigHelper.language()

        Log.d("GSLanguageUtil", "updateResources: language = $language")

        var locale = Locale(language)
        when (language!!.lowercase(Locale.ROOT)) {
            "zh-cn" -> locale = Locale.CHINA
            "zh-tw" -> locale = Locale.TAIWAN
            "zh-hk" -> locale = Locale("zh", "HK")
            "zh-mo" -> locale = Locale("zh", "HK")
        }
        // Changes the process-wide default locale as well as the context's resources.
        Locale.setDefault(locale)

        val resources: Resources = context.getResources()
        val config: Configuration = Configuration(resources.getConfiguration())
        config.setLocale(locale)
        // Updates the incoming context's resources in place, and also returns a separate context
        // built from the same configuration.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics())

        return context.createConfigurationContext(config)
    }

    private fun saveLanguage(context: Context, language: String?) {
        // Stored in the "gs_common_prefs" file under the "app_language" key.
        PreferenceHelper.put(context, "gs_common_prefs", "app_language", language)
    }
}

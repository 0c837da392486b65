package com.account.session

import android.content.Context
import android.content.pm.PackageManager
import com.gamesdk.support.PreferenceHelper
import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Locale

/**
 * The SDK's local settings: one line of JSON in the app's assets (gs_config.json), manifest
 * meta-data, the saved app language, and the MD5 the server wants for passwords.
 */
object ConfigHelper {
    private var settings: JSONObject? = null

    private fun settings(context: Context): JSONObject =
        settings ?: JSONObject(AssetTextReader.readAssetLine(context, "gs_config.json") ?: "{}")
            .also { settings = it }

    @JvmStatic
    fun getString(context: Context, key: String): String? =
        settings(context).let { if (it.has(key)) it.optString(key) else null }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = settings(context).optBoolean(key, false)

    @JvmStatic
    fun getMetaData(context: Context, key: String): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString()
    }

    /** The language LanguageUtil.setAppLanguage saved, else the device's. */
    @JvmStatic
    fun language(): String? {
        val saved = PreferenceHelper.getString(SDKImpl.getInstance().getContext(), "gs_common_prefs", "app_language", "")
        return if (saved.isNullOrEmpty()) Locale.getDefault().language else saved
    }

    @JvmStatic
    fun getMD5Str(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }
}

/*
 * Reads and writes single values in private SharedPreferences files named by the group argument,
 * opening the file again on every call. put picks a typed setter from the value's runtime type and
 * saves with apply, which writes in the background. The getters return the given default when the
 * key is absent.
 */
package com.gamesdk.support

import android.content.Context

/** The SDK's one preferences helper: a value under a key in a named group (prefs file). */
object PreferenceHelper {
    private fun prefs(context: Context, group: String) = context.getSharedPreferences(group, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun put(context: Context, group: String, key: String, value: Any?) {
        val editor = prefs(context, group).edit()
        // Boolean, Int, Long and sets keep their type; anything else is stored as its string, e.g.
        // 1.5f as "1.5". A null value writes a null string, which removes the key.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun getString(context: Context, group: String, key: String, default: String?): String? =
        prefs(context, group).getString(key, default)

    @JvmStatic
    fun getInt(context: Context, group: String, key: String, default: Int): Int =
        prefs(context, group).getInt(key, default)

    @JvmStatic
    fun getBoolean(context: Context, group: String, key: String, default: Boolean): Boolean =
        prefs(context, group).getBoolean(key, default)

    @JvmStatic
    fun getStringSet(context: Context, group: String, key: String, default: MutableSet<String>): MutableSet<String> =
        HashSet(prefs(context, group).getStringSet(key, default) ?: default)

    @JvmStatic
    fun remove(context: Context, group: String, key: String) {
        prefs(context, group).edit().remove(key).apply()
    }
}

/* Stand-in for the Kakao SDK's Utility (the app's key hash). */
package com.kakao.sdk.common.util

import android.content.Context

object Utility {
    fun getKeyHash(context: Context): String = context.packageName
}

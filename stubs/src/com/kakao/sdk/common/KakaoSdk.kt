/* Stand-in for the Kakao SDK's entry point (KakaoSdk.init). */
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String = ""
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}

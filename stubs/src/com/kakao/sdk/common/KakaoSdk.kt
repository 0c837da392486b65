/* Stand-in for the Kakao SDK's entry point (KakaoSdk.init). */
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    fun init(context: Context, appKey: String) {}
}

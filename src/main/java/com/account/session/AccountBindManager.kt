/*
 * Looks up whether the user already has the platform named by loginOpenType bound, using
 * AppConfigHolder's bind info, and passes that flag to startBind with the SDK's current activity.
 * Type "13" is the email binding, and startBind handles it directly: when unbound it opens the
 * email bind screen. Every other type goes through LoginFragmentFactory with the same flag.
 */
package com.account.session

import android.app.Activity
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.user.BindEmailActivity

/**
 * 账号绑定辅助管理类
 * Helper manager for account binding logic.
 */
object AccountBindManager {
    /**
     * A type not listed in the when returns from its else branch, so no bind flow starts for it.
     */
    fun checkBindStatus(loginOpenType: String) {
        val bindInfo = AppConfigHolder.toQGUserBindInfo()

        // 根据平台判断是否已绑定
        val isBound = when (loginOpenType) {
            "8" -> bindInfo.isBindGoogle
            "6" -> bindInfo.isBindFacebook
            "10" -> bindInfo.isBindTwitter
            "9" -> bindInfo.isBindNaver
            "16" -> bindInfo.isBindApple
            "11" -> bindInfo.isBindLine
            "21" -> bindInfo.isBindTapTap
            "27" -> bindInfo.isBindTikTok
            "31" -> bindInfo.isBindKaKao
            "13" -> bindInfo.isBindEmail
            "14" -> bindInfo.isBindVk
            "17" -> bindInfo.isBindPlay
            else -> return
        }
        // 调用Sdk
        startBind(SDKImpl.getInstance().getActivity(), isBound, loginOpenType)
    }

    fun startBind(activity: Activity, isBound: Boolean, loginOpenType: String) {
        if ("13" == loginOpenType) {
            if (isBound) {
                SDKImpl.getInstance().showEmailBindChange(1)
            } else {
                //跳转到邮箱绑定页
                BindEmailActivity.start(activity)
            }
        } else {
            LoginFragmentFactory.open(activity, isBound, loginOpenType)
        }
    }
}

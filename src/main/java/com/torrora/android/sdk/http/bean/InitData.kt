/*
 * Gson fills the instance fields, nested config classes included, from the server's init JSON;
 * QuickGameManager.init stores the result and passes its loginTypes to applyLoginTypes. The
 * companion flags are process-wide. Each call of applyLoginTypes overwrites sixteen of them, so a
 * type missing from a later init turns its flag off. showCDKeyLogin is not among them.
 */
package com.torrora.android.sdk.http.bean

/**
 * The server's init answer: the login types the product offers and its product config. The
 * static show flags follow the login types of the last init data applied (by openType).
 */
class InitData {
    /**
     * These defaults hold only when the key is absent; Gson sets fields reflectively and does not
     * apply Kotlin's null checks to a JSON null.
     */
    var loginTypes: List<String> = emptyList()
    var productConfig: ProductConfig = ProductConfig()
    var consentItems: List<ConsentItem> = emptyList()

    class ProductConfig {
        var trashTime: Int = 0
        var guestShowBind: Boolean = false
        var regMailVerify: Boolean = false
        var closeBdMailVerify: Boolean = false
        // regInvite and evtTool stay null when the server sends no such object.
        var regInvite: RegInvite? = null
        var evtTool: EvtTool? = null
        /** The Play public key Google purchases are rebuilt with (PayUploader). */
        var publicKey: String? = null
    }

    /** One notice (title, HTML content) that NoticeActivity shows as a tab. */
    class ConsentItem {
        var title: String = ""
        var content: String = ""
    }

    class RegInvite {
        var isOpen: Boolean = false
    }

    class EvtTool {
        var adjustConfig: AdjustConfig? = null
        var afConfig: AfConfig? = null
        var aihelpConfig: AihelpConfig? = null
    }

    class AdjustConfig {
        var appToken: String? = null
        var production: Boolean = false
    }

    class AfConfig {
        var devKey: String? = null
        var production: Boolean = false
    }

    class AihelpConfig {
        var appkey: String? = null
        var appid: String? = null
        var domain: String? = null
    }

    companion object {
        var showGuestLogin = false
        var showFBLogin = false
        var showGoogleLogin = false
        var showNaverLogin = false
        var showTwitterLogin = false
        var showLineLogin = false
        var showEmailLogin = false
        var showVKLogin = false
        var showAppleLogin = false
        var showPlayGameLogin = false
        var showTapTapLogin = false
        var showQooLogin = false
        var showTiktok = false
        var showKaKaoLogin = false
        var showTelegramLogin = false
        var showEpicLogin = false
        var showCDKeyLogin = false

        /**
         * Matching is by exact string: ["1", "8"] turns on showGuestLogin and showGoogleLogin and
         * turns the other fifteen off, while an entry "08" matches nothing.
         */
        fun applyLoginTypes(types: List<String>) {
            showGuestLogin = "1" in types
            showFBLogin = "6" in types
            showGoogleLogin = "8" in types
            showNaverLogin = "9" in types
            showTwitterLogin = "10" in types
            showLineLogin = "11" in types
            showEmailLogin = "13" in types
            showVKLogin = "14" in types
            showAppleLogin = "16" in types
            showPlayGameLogin = "17" in types
            showTapTapLogin = "21" in types
            showQooLogin = "24" in types
            showTiktok = "27" in types
            showKaKaoLogin = "31" in types
            showTelegramLogin = "32" in types
            showEpicLogin = "33" in types
        }
    }
}

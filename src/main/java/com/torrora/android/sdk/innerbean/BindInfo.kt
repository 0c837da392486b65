package com.torrora.android.sdk.innerbean

/** The server's bind entries of a user, one per login type; a missing entry is unbound. */
class BindInfo {
    var bindFB: Item? = null
    var bindGoogle: Item? = null
    var bindEmail: Item? = null
    var bindVK: Item? = null
    var bindPlay: Item? = null
    var bindLine: Item? = null
    var bindTwitter: Item? = null
    var bindNaver: Item? = null
    var bd94hi: Item? = null
    var bdTapTap: Item? = null
    var bdPPID: Item? = null
    var signApple: Item? = null
    var bdTiktok: Item? = null
    var bdKakao: Item? = null

    class Item {
        var isBind: Boolean = false
        var otherAccountName: String? = null
    }
}

/*
 * Holds the SDK's process-wide session state in one object: init data, the logged-in user, auth
 * token, tips and user-centre data. The parse methods fill this state from server JSON with Gson.
 * Each one catches any exception and logs it instead of throwing. parseLoginData sets userData and
 * authToken, and parseBindData later patches bindInfo on that same user. The conversion methods
 * copy this state into the SDK's QGUserData and QGUserBindInfo beans, and logout clears the
 * user-specific fields.
 */
package com.account.session

import android.util.Log
import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.Agreement
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.http.bean.LoginData
import com.torrora.android.sdk.http.bean.UserCenterData
import com.torrora.android.sdk.http.bean.UserData
import com.torrora.android.sdk.innerbean.BindInfo

object AppConfigHolder {

    var initData: InitData = InitData()
    var userData: UserData? = null
        private set
    var stateCode: Int = 0
    var agreement: Agreement? = null
    var userCenterData: UserCenterData? = null
        private set
    var roleInfo: QGRoleInfo? = null
    var authToken: String? = null
        private set
    var tipsId: Long = 0
        private set
    var tips: String? = null
        private set
    private var checkRealName: Boolean = false
    var pending: Boolean = false
    var channel: String = ""
    var region: String = ""
    var consentItems: List<InitData.ConsentItem> = emptyList()

    /** Needs both a user and a non-empty token; logout clears both. */
    fun isLoggedIn(): Boolean = userData != null && !authToken.isNullOrEmpty()

    fun logout() {
        userData = null
        authToken = null
        userCenterData = null
        stateCode = 0
        roleInfo = null
        tipsId = 0
        tips = null
        checkRealName = false
    }

    /**
     * Returns null when no user is loaded. openType falls back when the server sent none or "0": a
     * guest gets "1" and others get "13". For example, "5" is kept as "5", while null with isGuest
     * false becomes "13".
     */
    fun toQGUserData(): QGUserData? {
        val u = userData ?: return null
        return QGUserData().apply {
            uid = u.uid
            displayUid = u.displayUid
            userName = u.username
            token = u.token
            isGuest = u.isGuest
            isNewUser = u.isNewUser
            isPreReg = u.isPreRegister
            if (u.openType.isNullOrEmpty() || u.openType == "0") {
                openType = if (u.isGuest) "1" else "13"
            } else {
                openType = u.openType.toString()
            }
        }
    }

    fun toQGUserBindInfo(): QGUserBindInfo {
        return QGUserBindInfo().apply {
            // Each bind entry is copied only when present, so a missing entry leaves that field at
            // the bean's default. With no user loaded, the bean comes back untouched.
            userData?.bindInfo?.let { binds ->
                binds.bindFB?.let { bindFacebook = it.isBind; fbAccountName = it.otherAccountName }
                binds.bindGoogle?.let { bindGoogle = it.isBind; googleAccountName = it.otherAccountName }
                binds.bindEmail?.let { bindEmail = it.isBind; emailAccountName = it.otherAccountName }
                binds.bindVK?.let { bindVk = it.isBind; vkAccountName = it.otherAccountName }
                binds.bindPlay?.let { bindPlay = it.isBind; playAccountName = it.otherAccountName }
                binds.bindLine?.let { bindLine = it.isBind; lineAccountName = it.otherAccountName }
                binds.bindTwitter?.let { bindTwitter = it.isBind; twitterAccountName = it.otherAccountName }
                binds.bindNaver?.let { bindNaver = it.isBind; naverAccountName = it.otherAccountName }
                binds.bd94hi?.let { bind94Hi = it.isBind }
                binds.bdTapTap?.let { bindTapTap = it.isBind; tapTapAccountName = it.otherAccountName }
                binds.bdPPID?.let { bindPPID = it.isBind; ppidAccountName = it.otherAccountName }
                binds.signApple?.let { bindApple = it.isBind; appleAccountName = it.otherAccountName }
                binds.bdTiktok?.let { bindTikTok = it.isBind; tiktokAccountName = it.otherAccountName }
                binds.bdKakao?.let { bindKaKao = it.isBind; kakaoAccountName = it.otherAccountName }
            }
            // A null mobile leaves the phone fields at their defaults, while an empty one
            // explicitly marks the phone as unbound.
            userData?.mobile?.let {
                if (it.isNotEmpty()) {
                    bindPhone = true
                    phoneNum = it
                } else {
                    bindPhone = false
                    phoneNum = ""
                }
            }
        }
    }

    /**
     * Gson returns null for null or empty input, so the previous userCenterData is kept and true
     * is still returned. False means only that parsing threw.
     * The binds in the current user's info, made here or elsewhere, replace that user's.
     */
    fun parseUserCenterData(json: String?): Boolean {
        return try {
            val obj = Gson().fromJson(json, UserCenterData::class.java)
            if (obj != null) {
                userCenterData = obj
                if (obj.uid == userData?.uid) obj.bindInfo?.let { userData?.bindInfo = it }
            }
            true
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseUserCenterData ${e.message}")
            false
        }
    }

    /**
     * The open type is recorded on every call that doesn't throw, even when the JSON parses to
     * null.
     */
    fun parseLoginData(dataStr: String, openType: String): Boolean {
        return try {
            val obj = Gson().fromJson(dataStr, LoginData::class.java)
            if (obj != null) {
                authToken = obj.authToken
                userData = obj.userData
                tips = obj.tips
                // A missing tipsId becomes 0.
                tipsId = obj.tipsId?.toLong() ?: 0L
                checkRealName = obj.checkRealName
            }
            // record open type
            AccountStore.recordOpenType(openType)
            // new user: notify listeners
            val u = userData
            // userData is read after the assignment above, so this check sees the freshly parsed
            // user. The upload and the succeed callback run only for a new user, and the callback
            // is skipped when no listener was handed in.
            if (u != null && u.isNewUser) {
                val uid = u.uid
                val username = u.username
                val ot = u.openType
                Log.d("GSDataManager", "new User:$uid $ot")
                PayUploader.uploadNewUser(uid, username, "$ot")
                SDKImpl.getInstance().newUserListener?.succeed(uid, username)
            }
            true
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseLoginData ${e.message}")
            false
        }
    }

    fun parseBindData(json: String?) {
        try {
            val obj = Gson().fromJson(json, BindInfo::class.java)
            if (obj != null) {
                // Does nothing when no user is loaded, so bind data must be parsed after
                // parseLoginData.
                userData?.bindInfo = obj
            }
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseBindData ${e.message}")
        }
    }
}

/*
 * The user centre QuickGameManager.enterUserCenter opens: the account (refreshed through
 * UserInfoPresenter), one row per bindable login type the init data offers with its bind state,
 * privacy options and account deletion (DestroyAccountFragment, then TrashAccountFragment). A row
 * goes to AccountBindManager.checkBindStatus with this screen as the SDK's current activity, so
 * that a provider's sign-in answers here. Rows are drawn again on resume, after the user info and
 * when a page goes, so a bind or an email change made meanwhile shows at once.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.account.session.AccountBindManager
import com.account.session.AppConfigHolder
import com.account.session.DestroyAccountFragment
import com.account.session.TrashAccountFragment
import com.account.session.UserInfoPresenter
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.DMAOptionUserCenterActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.http.bean.InitData
import androidx.fragment.app.FragmentManager

class UserCenterActivity : BaseActivity(), UserInfoPresenter.UserInfoView {

    private class BindRow(val openType: String, val label: String, val shown: () -> Boolean, val bound: (QGUserBindInfo) -> Boolean)

    private val rows = listOf(
        BindRow("13", "Email", { InitData.showEmailLogin }, { it.isBindEmail }),
        BindRow("6", "Facebook", { InitData.showFBLogin }, { it.isBindFacebook }),
        BindRow("8", "Google", { InitData.showGoogleLogin }, { it.isBindGoogle }),
        BindRow("9", "Naver", { InitData.showNaverLogin }, { it.isBindNaver }),
        BindRow("10", "X", { InitData.showTwitterLogin }, { it.isBindTwitter }),
        BindRow("11", "LINE", { InitData.showLineLogin }, { it.isBindLine }),
        BindRow("14", "VK", { InitData.showVKLogin }, { it.isBindVk }),
        BindRow("16", "Apple", { InitData.showAppleLogin }, { it.isBindApple }),
        BindRow("17", "Play Games", { InitData.showPlayGameLogin }, { it.isBindPlay }),
        BindRow("21", "TapTap", { InitData.showTapTapLogin }, { it.isBindTapTap }),
        BindRow("27", "TikTok", { InitData.showTiktok }, { it.isBindTikTok }),
        BindRow("31", "Kakao", { InitData.showKaKaoLogin }, { it.isBindKaKao })
    )

    private val presenter = UserInfoPresenter(this)

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_user_center)
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_privacy_options).setOnClickListener { DMAOptionUserCenterActivity.start(this) }
        findViewById<Button>(R.id.btn_delete_account).setOnClickListener { showDestroyAccount() }
        // A deletion page the system made again has no listener: the deletion starts again.
        if (supportFragmentManager.findFragmentById(R.id.qg_uc_content) != null) showDestroyAccount()
        // A page going (a provider bind, the deletion pages) may have changed the account.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = showAccount()
        }, false)
    }

    override fun onResume() {
        super.onResume()
        showAccount()
        presenter.loadUserInfo()
    }

    override fun onDestroy() {
        presenter.clearListener()
        super.onDestroy()
    }

    /** Provider sign-ins started from a row answer here; the bind page added for them takes it. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onUserInfoLoaded() {
        showAccount()
    }

    override fun onUserInfoFailed(message: String) {
        showAccount()
    }

    private fun showAccount() {
        val user = AppConfigHolder.userData
        // The user info may still be an earlier account's, until the server answers for this one.
        val center = AppConfigHolder.userCenterData?.takeIf { it.uid == user?.uid }
        findViewById<TextView>(R.id.tv_user_name).text =
            getString(R.string.qg_uc_user_name, center?.username ?: user?.username ?: "")
        findViewById<TextView>(R.id.tv_uid).text =
            getString(R.string.qg_uc_uid, user?.displayUid?.ifEmpty { null } ?: center?.uid ?: "")
        val bindInfo = AppConfigHolder.toQGUserBindInfo()
        findViewById<TextView>(R.id.tv_email).text =
            getString(R.string.qg_uc_email, bindInfo.emailAccountName ?: center?.email ?: "")
        val list = findViewById<LinearLayout>(R.id.ll_bind_list)
        list.removeAllViews()
        for (row in rows.filter { it.shown() }) {
            val bound = row.bound(bindInfo)
            list.addView(TextView(this).apply {
                tag = row.openType
                text = "${row.label}: " + getString(if (bound) R.string.qg_uc_bound else R.string.qg_uc_unbound)
                setTextColor(getColor(if (bound) R.color.qg_uc_bound else R.color.qg_uc_unbound))
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    SDKImpl.getInstance().setActivity(this@UserCenterActivity)
                    AccountBindManager.checkBindStatus(row.openType)
                }
            })
        }
    }

    private fun showPage(fragment: Fragment?) {
        val old = supportFragmentManager.findFragmentById(R.id.qg_uc_content)
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment != null) transaction.replace(R.id.qg_uc_content, fragment) else if (old != null) transaction.remove(old)
        transaction.commitNow()
    }

    private fun showDestroyAccount() {
        showPage(DestroyAccountFragment(object : DestroyAccountFragment.DestroyAccountCallback {
            override fun onConfirm() {
                showPage(TrashAccountFragment(object : TrashAccountFragment.FinishListener {
                    override fun onFinish() {
                        showPage(null)
                        if (!AppConfigHolder.isLoggedIn()) finish()
                    }
                }))
            }

            override fun onCancel() {
                showPage(null)
            }
        }))
    }
}

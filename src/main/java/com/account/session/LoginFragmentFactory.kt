package com.account.session

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gamesdk.support.GoogleLoginHelper
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

/**
 * Makes the login pages HWLoginActivity shows: the main page and the alternate one that
 * switchLoginType opens.
 */
object LoginFragmentFactory {
    fun createLoginFragment(): BaseFragment = LoginFragment2()

    fun createAlternateLoginFragment(): BaseFragment = LoginFragment()

    /**
     * Binds the provider openType to the signed-in account: a page without a view is added to the
     * activity, the provider's helper signs in from there and its token goes to
     * LoginPresenter.bindThirdAccount. A bound type, or a host that is no FragmentActivity, starts
     * nothing. The host hands its activity results on to its fragments.
     */
    fun open(activity: Activity, isBound: Boolean, openType: String) {
        if (isBound || activity !is FragmentActivity) return
        val page = BindFragment().apply { arguments = Bundle().apply { putString("openType", openType) } }
        activity.supportFragmentManager.beginTransaction().add(page, "bind_$openType").commitNow()
    }

    /** Runs one provider sign-in and the bind; it removes itself when either ends. */
    class BindFragment : Fragment(), LoginPresenter.LoginView {
        private val presenter = LoginPresenter(this)
        private val openType: String get() = requireArguments().getString("openType")!!
        private val callback = object : EmptyResultListener() {
            override fun onRequest(uid: String?, name: String?, token: String?, appToken: String?, type: String?) {
                presenter.bindThirdAccount(openType, uid ?: "", name, token ?: "", appToken ?: "")
            }

            override fun onError(type: String?) = close()

            override fun onResult(type: String?, message: String?) {
                ToastHelper.show(activity, message)
                close()
            }
        }
        private val facebook by lazy { FacebookLoginHelper().apply { setup(callback) } }
        private val twitter by lazy { TwitterLoginHelper().apply { setup(requireActivity(), callback) } }
        private val line by lazy { LineLoginHelper().apply { setup(requireActivity(), callback) } }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val activity = requireActivity()
            when (openType) {
                "6" -> facebook.login(activity)
                "8" -> GoogleLoginHelper.login(activity, callback)
                "9" -> GoogleLoginHelper().apply { setup(activity, callback) }.login(activity)
                "10" -> twitter.login(activity)
                "11" -> line.login(activity)
                "14" -> VKLoginHelper.login(activity)
                "16" -> AppleLoginHelper().apply { setup(callback) }.login(activity)
                "17" -> PlayGameLoginHelper.login(activity, callback)
                "21" -> TapTapLoginHelper().login(activity, callback)
                "27" -> TikTokLoginHelper.login(activity)
                "31" -> KakaoLoginHelper.login(activity, callback)
                else -> close()
            }
        }

        /** VK and TikTok answer with extras, as on the login pages. */
        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            when (openType) {
                "6" -> facebook.onActivityResult(requestCode, resultCode, data)
                "8" -> GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
                "10" -> twitter.onActivityResult(requestCode, resultCode, data)
                "11" -> line.onActivityResult(requestCode, resultCode, data)
                "14", "27" -> when (resultCode) {
                    Activity.RESULT_OK -> if (openType == "14") {
                        callback.onRequest(data?.getLongExtra("uid", -1).toString(), "", data?.getStringExtra("token"), "", "14")
                    } else {
                        callback.onRequest("null", "", data?.getStringExtra("Access_Token"), data?.getStringExtra("Code_Verifier"), "27")
                    }
                    Activity.RESULT_CANCELED -> callback.onError(openType)
                    else -> callback.onResult(openType, data?.getStringExtra("error") ?: "")
                }
            }
        }

        /** The bind answers through the login pair; the presenter has shown a refusal already. */
        override fun onLoginSuccess() = close()

        override fun onLoginFailed(message: String) = close()

        override fun showMessage(message: String) {}

        override fun onSendCodeSuccess(account: String, type: Int) {}

        override fun onSendCodeFailed(account: String, type: Int, message: String) {}

        override fun onTokenLoginSuccess() {}

        override fun onTokenLoginFailed(message: String) {}

        private fun close() {
            presenter.clearListener()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}

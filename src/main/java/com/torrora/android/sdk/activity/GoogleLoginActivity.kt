/*
 * Runs a Google login with no visible layout of its own. It tries a silent autoLogin with the
 * cached token when auto login is allowed, and otherwise starts GoogleLoginHelper. The token from
 * the helper is passed to presenter.login, and the presenter answers through the GoogleLoginView
 * callbacks. Both success callbacks notify the game with stateCode 1 and close. A failed silent
 * login retries interactively. Helper errors and login errors end in finishLoginWithResult.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.gamesdk.support.GoogleLoginHelper
import com.account.session.GoogleLoginPresenter
import com.account.session.AccountStore
import com.gamesdk.support.ThirdLoginCallback
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity

class GoogleLoginActivity : MvpBaseActivity<GoogleLoginPresenter>(),GoogleLoginPresenter.GoogleLoginView{


    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleLoginActivity::class.java))
        }
    }

    override fun createPresenter(): GoogleLoginPresenter {
        return GoogleLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        //静默登陆
        val info = AccountStore.getLastLoginInfo()

        // Unlike the Facebook path, only the token is checked; the cached user name is not
        // required.
        val isSilentLogin = !SDKImpl.getInstance().getConfig().noAutoLogin() && !TextUtils.isEmpty(info.lastAuthToken)

        //有缓存的token时静默登录
        if (isSilentLogin) {
            presenter.autoLogin(info.lastAuthToken)
        } else {
            startGoogleLogin()
        }
    }

    private fun startGoogleLogin() {
        // Each call passes a new callback object to the static helper, so a retry from
        // onLoginFailed registers a fresh one.
        GoogleLoginHelper.login(this, object : ThirdLoginCallback() {

            override fun onRequest(uid: String?, name: String?, token: String?, appToken: String?, openType: String?) {
                super.onRequest(uid, name, token, appToken, openType)
                // The loading view is shown again because onActivityResult dismisses it before
                // forwarding the result to the helper.
                showLoading("")
                presenter.login(token, uid, name)
            }

            override fun onError(openType: String) {
                super.onError(openType)
                // No separate finish call is needed here, because finishLoginWithResult always
                // ends with finish().
                finishLoginWithResult("cancel",true)
            }

            override fun onResult(openType: String, message: String) {
                super.onResult(openType, message)
                finishLoginWithResult(message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        // The helper turns the activity result into onRequest, onError or onResult on the
        // registered callback.
        GoogleLoginHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onLoginSuccess(){
        dismissLoading()
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    override fun onLoginFinished() {
        dismissLoading()
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    /**
     * The loading view stays up while the silent-login failure switches to the interactive Google
     * login.
     */
    override fun onLoginFailed(msg: String) {
        startGoogleLogin()
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        finishLoginWithResult(msg)
    }

    /**
     * With isNoLoginView, a cancel sends stateCode 2 and any other failure sends stateCode 3
     * carrying msg. Without it, HWLoginActivity is launched with false and the game is not
     * notified here.
     */
    private fun finishLoginWithResult(msg: String, isCancel: Boolean = false) {
        if (SDKImpl.getInstance().getConfig().isNoLoginView) {
            val userHolder = QGUserHolder()
            if(isCancel){
                userHolder.stateCode = 2
            } else {
                userHolder.stateCode = 3
                userHolder.msg = msg
            }

            SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        } else {
            HWLoginActivity.launch(
                this,
                false
            )
        }

        finish()
    }

}

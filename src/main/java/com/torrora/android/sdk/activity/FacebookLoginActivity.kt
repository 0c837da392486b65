/*
 * Runs a Facebook login with no visible layout of its own. When auto login is allowed and a cached
 * name and token exist, it first tries a silent login through the presenter. Otherwise it starts
 * the interactive FacebookLoginHelper flow, whose token goes to the presenter through
 * loginWithFacebook. Presenter outcomes return through the ResultListener callbacks. Success notifies
 * the game with stateCode 1. A failed silent login is not reported and falls back to the
 * interactive flow. Other failures go through finishLoginWithResult, which either notifies the
 * game or reopens HWLoginActivity, depending on isNoLoginView.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.account.session.AccountStore
import com.account.session.ApiRequester
import com.account.session.FacebookLoginHelper
import com.gamesdk.support.ThirdLoginCallback
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity

class FacebookLoginActivity : MvpBaseActivity<ApiRequester>(),ApiRequester.ResultListener{

    /**
     * A single helper per activity, so the callback set in startFacebookLogin is the one reached
     * when onActivityResult forwards the result.
     */
    private val loginHelper = FacebookLoginHelper ()

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FacebookLoginActivity::class.java))
        }
    }

    override fun createPresenter(): ApiRequester {
        return ApiRequester(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showLoading("")
        val info = AccountStore.getLastLoginInfo()

        // For example, if noAutoLogin() returns true, the interactive flow runs even when a token
        // is cached.
        val isSilentLogin = !SDKImpl.getInstance().getConfig().noAutoLogin() && info.lastAuthToken.isNotEmpty()

        //有缓存的token时静默登录
        val lastUserName = info.lastUserName
        val lastAuthToken = info.lastAuthToken
        // A cached token with an empty user name still goes to the interactive login.
        if(isSilentLogin && !TextUtils.isEmpty(lastUserName) && !TextUtils.isEmpty(lastAuthToken)){
            presenter.loginWithToken(lastAuthToken)
        } else{
            startFacebookLogin()
        }
    }

    private fun startFacebookLogin() {
        // The callback is replaced on every call, so a retry from onTokenLoginFailed drops the previous
        // one.
        loginHelper.setup(object : ThirdLoginCallback(){
            override fun onRequest(uid: String?, name: String?, token: String?, appToken: String?, openType: String?) {
                super.onRequest(uid, name, token, appToken, openType)
                // onActivityResult dismisses the loading view before handing the result to the
                // helper, so it is shown again while the token is submitted.
                showLoading("")
                presenter.loginWithFacebook(token, uid, name)
            }

            override fun onError(openType: String) {
                super.onError(openType)
                // A helper error counts as a user cancel, which gives stateCode 2 when there is no
                // login view.
                finishLoginWithResult("cancel",true)
                finish()
            }

            override fun onResult(openType: String, message: String) {
                super.onResult(openType, message)
                finishLoginWithResult(message)
                finish()
            }
        })

        loginHelper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * onFacebookLoginSuccess and onTokenLoginSuccess behave the same: the game gets stateCode 1 and the activity
     * closes.
     */
    override fun onFacebookLoginSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    override fun onTokenLoginSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    /**
     * The loading view stays up while the silent-login failure switches to the interactive login.
     */
    override fun onTokenLoginFailed(msg: String) {
        startFacebookLogin()
    }

    override fun onFacebookLoginFailed(msg: String) {
        dismissLoading()
        finishLoginWithResult(msg)
    }


    /**
     * With isNoLoginView, a cancel sends stateCode 2 with no message, and any other failure sends
     * stateCode 3 with msg. Without it, the game is not notified here and HWLoginActivity is
     * launched with false. In both cases the activity finishes at the end.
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

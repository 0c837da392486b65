/*
 * Reports login and account-switch milestones. Every method writes a debug log line under one tag
 * and, when SwitchListenerHolder returns a listener, sends it a LoginEvent with a short text; with
 * no listener only the log line is written. Failure methods append the error after a comma, so the
 * error "timeout" on guest login yields "guest login failed,timeout". The three third-party auth
 * methods choose between Facebook and Google event families from an open-type string, which
 * AccountLoginPresenter passes through from loginByOtherSdk.
 */
package com.account.session

import android.util.Log

import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener

/**
 * Shared log tag for every method below, so the whole switch flow can be filtered in logcat under
 * one name.
 */
private const val TAG = "SwitchAccountEvent"

// Open type that maps third-party auth events to Facebook; every other type is reported as Google
private const val FACEBOOK = "6"

/**
 * Holds no state of its own; the listener is fetched again on each call, so a listener registered
 * later still receives later events.
 */
object LoginTracker {

    /**
     * AccountLoginPresenter.registerVisitor pairs this with onGuestLoginSuccess or
     * onGuestLoginFailed; email login and password reset follow the same start-then-end pattern.
     */
    fun onGuestLoginStart() {
        Log.d(TAG, "switchGuestLoginStart")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_START,
            "guest login start"
        )
    }

    fun onGuestLoginSuccess() {
        Log.d(TAG, "switchGuestLoginFinishWithSuccess")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_SUCCESS,
            "guest login success"
        )
    }

    /**
     * The error text is inserted unchanged, so an empty error gives "guest login failed," with a
     * trailing comma.
     */
    fun onGuestLoginFailed(error: String) {
        Log.d(TAG, "switchGuestLoginFinishWithFail")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_FAILED,
            "guest login failed,$error"
        )
    }

    /**
     * Google and Facebook start, end and cancel events are separate from the verify events sent by
     * the third-party auth methods below.
     */
    fun onGoogleLoginStart() {
        Log.d(TAG, "switchGoogleLoginStart")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_START,
            "google login start"
        )
    }

    fun onGoogleLoginSuccess() {
        Log.d(TAG, "switchGoogleLoginFinishWithSuccess")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS,
            "google login success"
        )
    }

    fun onGoogleLoginFailed(error: String) {
        Log.d(TAG, "switchGoogleLoginFinishWithFail")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED,
            "google login failed,$error"
        )
    }

    /**
     * Cancel events carry a fixed text and no error detail.
     */
    fun onGoogleLoginCancel() {
        Log.d(TAG, "switchGoogleLoginFinishWithCancel")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL,
            "google login cancel"
        )
    }

    fun onFacebookLoginStart() {
        Log.d(TAG, "switchFbLoginStart")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_START,
            "facebook login start"
        )
    }

    fun onFacebookLoginSuccess() {
        Log.d(TAG, "switchFbLoginFinishWithSuccess")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS,
            "facebook login success"
        )
    }

    fun onFacebookLoginFailed(error: String) {
        Log.d(TAG, "switchFbLoginFinishWithFail")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED,
            "facebook login failed,$error"
        )
    }

    fun onFacebookLoginCancel() {
        Log.d(TAG, "fbLoginFinishWithCancel")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL,
            "facebook login cancel"
        )
    }

    /**
     * AccountLoginPresenter.loginByName calls this before its request is posted.
     */
    fun onEmailLoginStart() {
        Log.d(TAG, "switchEmailLoginStart")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_START,
            "email login start"
        )
    }

    fun onEmailLoginSuccess() {
        Log.d(TAG, "switchEmailLoginFinishWithSuccess")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_SUCCESS,
            "email login success"
        )
    }

    fun onEmailLoginFailed(error: String) {
        Log.d(TAG, "switchEmailLoginFinishWithFail")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_FAILED,
            "email login failed,$error"
        )
    }

    /**
     * Screen-display and click events carry no outcome; they only mark navigation.
     */
    fun onShowLoginView() {
        Log.d(TAG, "switch ShowLoginView")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SHOW_LOGIN_VIEW,
            "show login view"
        )
    }

    fun onSwitchLoginSuccess() {
        Log.d(TAG, "switchLoginFinishWithSuccess")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_SUCCESS,
            "switch success"
        )
    }

    /**
     * Unlike the other failure methods, the message is forwarded unchanged with no prefix, and it
     * may be null.
     */
    fun onSwitchLoginFailed(errorMsg: String?) {
        Log.d(TAG, "switchLoginFinishWithFail")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_FAILED,
            errorMsg
        )
    }

    /**
     * Success, failure and cancel of the whole switch are reported apart from the per-method login
     * events above.
     */
    fun onSwitchLoginCancel() {
        Log.d(TAG, "switchLoginFinishWithCancel")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_CANCEL,
            "switch cancel"
        )
    }

    /**
     * resetPasswordByEmail also calls this, and its success is then reported to the view as a
     * login.
     */
    fun onResetPasswordStart() {
        Log.d(TAG, "switch resetPasswordStart")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_START,
            "reset password start"
        )
    }

    fun onResetPasswordSuccess() {
        Log.d(TAG, "switch resetPasswordFinishWithSuccess")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_SUCCESS,
            "reset password success"
        )
    }

    fun onResetPasswordFailed(error: String) {
        Log.d(TAG, "switch resetPasswordFinishWithFail")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_FAILED,
            "reset password failed,$error"
        )
    }

    fun onLoginViewBack() {
        Log.d(TAG, "switchLoginViewOnBack")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.CLICK_VIEW_BACK,
            "click back"
        )
    }

    fun onSwitchAccountClick() {
        Log.d(TAG, "click SwitchAccount")
        SwitchListenerHolder.getListener()?.onEvent(
            SwitchAccountEventTraceListener.LoginEvent.CLICK_SWITCH,
            "click switch btn"
        )
    }

    /**
     * Only the exact string "6" selects Facebook events; any other value, including "" or a type
     * such as "21", is reported as a Google verify event.
     */
    fun onThirdLoginAuthStart(loginType: String) {
        Log.d(TAG, "switchThreeLoginAuthStart:$loginType")
        val event = when (loginType) {
            FACEBOOK -> SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_START
            else -> SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_START
        }
        SwitchListenerHolder.getListener()?.onEvent(event, "third login auth start")
    }

    /**
     * Uses the same mapping as onThirdLoginAuthStart, so the start and end of one attempt always
     * fall in the same event family.
     */
    fun onThirdLoginAuthSuccess(loginType: String) {
        Log.d(TAG, "switch threeLoginAuthFinishWithSuccess:$loginType")
        val event = when (loginType) {
            FACEBOOK -> SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_SUCCESS
            else -> SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_SUCCESS
        }
        SwitchListenerHolder.getListener()?.onEvent(event, "third login auth success")
    }

    /**
     * The log line carries only the type; the error text appears only in the listener message.
     */
    fun onThirdLoginAuthFailed(loginType: String, error: String) {
        Log.d(TAG, "switch threeLoginAuthFinishWithFail:$loginType")
        val event = when (loginType) {
            FACEBOOK -> SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_FAILED
            else -> SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_FAILED
        }
        SwitchListenerHolder.getListener()?.onEvent(event, "third login auth failed,$error")
    }
}

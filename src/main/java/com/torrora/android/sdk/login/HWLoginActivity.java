/*
 * Runs the SDK's login screen. It either logs in again with the last saved token, silently or
 * through an auto-login dialog, or shows a login page in one content container. Pages call back
 * through the listener interfaces; each request shows a loading view and goes to the presenter,
 * whose results return as the success and failure callbacks. On success, handleLoginSuccess picks
 * the invite page, the guest-bind check, the auto-login dialog's own finish, or an account notice
 * dialog. Most paths end in notifyGameAndFinish, which reports state code 1 to the game, while
 * cancelLogin reports code 2.
 */
package com.torrora.android.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.innerbean.LastLoginInfo;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrora.android.sdk.user.BindEmailActivity;
import com.torrora.android.sdk.utils.log.QGLog;
import com.account.session.AppConfigHolder;
import com.account.session.LoginPresenter;
import com.account.session.ResetPasswordFragment;
import com.account.session.SdkConfig;
import com.account.session.CodeSentDialog;
import com.account.session.GuestBindFragment;
import com.account.session.LoginFailedEvent;
import com.account.session.SdkEvent;
import com.account.session.BaseFragment;
import com.account.session.QuickLoginFragment;
import com.account.session.AccountStore;
import com.account.session.LoginActionListener;
import com.account.session.AccountNoticeDialog;
import com.account.session.ResetAccountFragment;
import com.account.session.LoginFailureHandler;
import com.account.session.LoginListener;
import com.account.session.LoginTracker;
import com.account.session.LoginViewCallback;
import com.account.session.LoginCallback;
import com.account.session.AutoLoginFragment;
import com.account.session.ToastHelper;
import com.account.session.RegisterFragment;
import com.account.session.LoginPageFragment;
import com.account.session.LoginFragmentFactory;
import com.account.session.InviteFragment;

public class HWLoginActivity extends MvpBaseActivity<LoginPresenter> implements LoginPresenter.LoginView,
        AutoLoginFragment.AutoLoginListener, LoginViewCallback, LoginActionListener,
        LoginListener, LoginCallback {
    /**
     * Each page is committed under one of these tags, so the page getters can find a page that is
     * still in the fragment manager and reuse it instead of building a new one.
     */
    private final String tagLogin = "TAG_Login";
    private final String tagBindOne = "TAG_Bind_ONE";
    private final String tagBindTwo = "TAG_Bind_TWO";
    private final String tagResetOne = "TAG_Reset_ONE";
    private final String tagResetTwo = "TAG_Reset_TWO";
    private final String tagGuest = "TAG_Guest";
    private final String tagInvite = "TAG_Invite";
    private final String tagRegister = "TAG_Register";
    /**
     * Set only by showAutoLogin and null when the silent token path or the login page was used.
     * handleLoginSuccess uses that null check to choose between the dialog's success path and
     * checkGuestBindSuggest.
     */
    private AutoLoginFragment autologinFragment;
    /**
     * Written by getResetTwoFragment and read by the code-sent confirm callback in
     * onSendCodeSuccess.
     */
    private ResetPasswordFragment resetTwoFragment;

    /**
     * Read by onLoginFailed: when it is not empty, a failed login also opens LoginFailureHandler
     * with this value.
     */
    public static String pendingHelpLink = "";

    /**
     * The openType of the login about to start; pages set it before they start one, and the
     * presenter records it with the login data.
     */
    public static String loginOpenType = "";

    /**
     * Copied from the "autologin" extra in onCreate, default true; false sends tryAutoLogin
     * straight to the login page even when a token is saved.
     */
    private boolean autoLogin = true;

    /**
     * Passing needAuto false opens the plain login page and skips any saved-token login.
     */
    public static void launch(Activity activity, boolean needAuto) {
        Intent i = new Intent(activity, HWLoginActivity.class);
        i.putExtra("autologin", needAuto);
        activity.startActivity(i);
    }

    /**
     * The drawable is looked up by name at run time, so the background changes only if the app
     * ships a "sdk_login_bg" drawable; getIdentifier returns 0 when there is none, and the
     * layout's background stays.
     */
    private void applyLoginBackground() {
        int resId = getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (resId != 0) {
            findViewById(R.id.ll_bg).setBackgroundResource(resId);
        }
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        applyLoginBackground();

        // A missing extra gives true, so only an explicit false turns the saved-token path off.
        autoLogin = getIntent().getBooleanExtra("autologin", true);
        String action = getIntent().getStringExtra("action");
        // With action "loading" only the loading view is shown; no login page and no auto-login
        // start. TextUtils.isEmpty keeps equals from running on a null extra.
        if (!TextUtils.isEmpty(action) && action.equals("loading")) {
            Log.d("GSHWLoginActivity", "loading view ");
            showLoading("");
        } else {
            Log.d("GSHWLoginActivity", "start Login");
            tryAutoLogin();
        }
    }

    /**
     * Only a logged-in guest can get the bind page, and only when CD-key login is off, the product
     * config asks for it and GuestBindFragment.isTipsShown agrees. Every other path reports success
     * and closes.
     */
    private void checkGuestBindSuggest() {
        Log.d("GSHWLoginActivity", "check show Guest Bind Suggest");
        // This branch wins even when the product config asks for the bind page, so a guest never
        // sees it while CD-key login is shown.
        if (AppConfigHolder.INSTANCE.isLoggedIn()
                && AppConfigHolder.INSTANCE.getUserData().isGuest()
                && InitData.Companion.getShowCDKeyLogin()) {
            notifyGameAndFinish();
        } else if (AppConfigHolder.INSTANCE.isLoggedIn()
                && AppConfigHolder.INSTANCE.getUserData().isGuest()
                && AppConfigHolder.INSTANCE.getInitData().getProductConfig().getGuestShowBind()) {
            // The auto-login dialog is dismissed first so it does not stay on top of the bind page
            // that replaces the content.
            if (autologinFragment != null
                    && autologinFragment.getDialog() != null
                    && autologinFragment.getDialog().isShowing()) {
                autologinFragment.dismissAllowingStateLoss();
            }

            GuestBindFragment fragment = getGuestFragment();
            if (GuestBindFragment.isTipsShown(this)) {
                Log.d("GSHWLoginActivity", "go to binding fragment");
                showFragment(fragment, tagGuest);
            } else {
                notifyGameAndFinish();
            }
        } else {
            notifyGameAndFinish();
        }
    }

    private void tryAutoLogin() {
        QGLog.d("GSHWLoginActivity",
                "autoLogin " + !SDKImpl.getInstance().getConfig().noAutoLogin() + " / " +
                        autoLogin);
        // Both the SDK config and the intent flag must allow auto-login. With an empty saved token
        // the code falls through to the login page.
        if (!SDKImpl.getInstance().getConfig().noAutoLogin()
                && autoLogin) {
            LastLoginInfo loginInfo = AccountStore.INSTANCE
                    .getLastLoginInfo();
            String userName = loginInfo.getLastUserName();
            String token = loginInfo.getLastAuthToken();

            QGLog.d("GSHWLoginActivity",
                    "loginInfo " + userName + " / " + TextUtils.isEmpty(token));

            if (!TextUtils.isEmpty(token)) {
                // With skipAutoLoginDialog the token login starts at once behind the loading view;
                // otherwise AutoLoginFragment is given the user name and token.
                if (SdkConfig.getInstance().skipAutoLoginDialog) {
                    autoLoginWithToken(token);
                } else {
                    showAutoLogin(userName, token);
                }
                // Returning here keeps the login page from being committed under the auto-login
                // path.
                return;
            }
        }
        QGLog.d("GSHWLoginActivity", "showLoginView ");
        LoginTracker.INSTANCE.onShowLoginView();
        LoginPageFragment loginFragment = getLoginFragment();
        showFragment(loginFragment, tagLogin);
    }

    private void autoLoginWithToken(String token) {
        // Nothing is shown or started once the activity is finishing or destroyed, for example
        // when this runs late after the user left.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showLoading("");
        presenter.loginWithToken(token);
    }

    private void showAutoLogin(String userName, String token) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        QGLog.d("GSHWLoginActivity", "showAutoLogin " + userName);

        autologinFragment = AutoLoginFragment.newInstance(userName, token, this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The dialog is shown with an empty tag, so it cannot be found by tag; the
        // autologinFragment field is the only handle to it.
        autologinFragment.show(ft, "");
    }

    /**
     * Every call replaces the container's page and pushes a back-stack entry, so goBack returns to
     * the page shown before. commitAllowingStateLoss lets a commit after state saving go through
     * without the IllegalStateException that commit throws, at the cost of that change being lost
     * on restore. Other failures are only logged, and the page is not shown.
     */
    public void showFragment(Fragment fragment, String tag) {
        Log.d("GSHWLoginActivity", fragment.getClass().getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.qg_main_content, fragment, tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e("GSHWLoginActivity", "commit fragment ex " + ex.getMessage());
        }
    }

    /**
     * switchLoginType also commits its pages under tagLogin, so this may return a quick or
     * alternate login page rather than the factory default. The listener is set only on a newly
     * built page.
     */
    public LoginPageFragment getLoginFragment() {
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(tagLogin);
        if (baseFragment == null) {
            baseFragment = LoginFragmentFactory.INSTANCE.createLoginFragment();
            baseFragment.setLoginListener(this);
        }
        return baseFragment;
    }

    public LoginPageFragment getRegisterFragment() {
        RegisterFragment registerFragment = (RegisterFragment) getSupportFragmentManager()
                .findFragmentByTag(tagRegister);
        if (registerFragment == null) {
            registerFragment = RegisterFragment.Companion.create();
        }
        // Set on every call, so a reused register page also clears its form when it starts.
        registerFragment.setPendingInit(true);
        return registerFragment;
    }

    public LoginPageFragment getResetOneFragment() {
        ResetAccountFragment resetOneFragment = (ResetAccountFragment) getSupportFragmentManager()
                .findFragmentByTag(tagResetOne);
        if (resetOneFragment == null) {
            resetOneFragment = new ResetAccountFragment();
        }
        return resetOneFragment;
    }

    public ResetPasswordFragment getResetTwoFragment() {
        // Stored in the field as well as returned, so the confirm callback in onSendCodeSuccess
        // and later code share one instance.
        resetTwoFragment = (ResetPasswordFragment) getSupportFragmentManager()
                .findFragmentByTag(tagResetTwo);
        if (resetTwoFragment == null) {
            resetTwoFragment = new ResetPasswordFragment();
        }
        return resetTwoFragment;
    }

    public LoginPageFragment getInviteFragment() {
        InviteFragment inviteFragment = (InviteFragment) getSupportFragmentManager()
                .findFragmentByTag(tagInvite);
        if (inviteFragment == null) {
            inviteFragment = new InviteFragment();
        }
        return inviteFragment;
    }

    public GuestBindFragment getGuestFragment() {
        GuestBindFragment guestFragment = (GuestBindFragment) getSupportFragmentManager()
                .findFragmentByTag(tagGuest);
        if (guestFragment == null) {
            guestFragment = GuestBindFragment.newInstance();
            // The listener is attached only when the page is first built; a page found by tag
            // keeps the one it already has.
            guestFragment.setListener(new GuestBindFragment.GuestBindListener() {
                @Override
                public void onRegister() {
                    // The game is told login finished with state code 1 before the user center
                    // opens, so the game is not left waiting while this activity closes.
                    QGUserHolder userHolder = new QGUserHolder();
                    userHolder.setStateCode(1);
                    SDKImpl.getInstance().loginFinishNotifyGame(userHolder);

                    QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                    finish();
                }

                @Override
                public void onRegisterTomato() {
                    // When email login is hidden or simpleGuestBind is set, this falls back to the
                    // same steps as onRegister. Otherwise this activity stays open, and
                    // onMessageEvent later ends the flow.
                    if (!InitData.Companion.getShowEmailLogin()
                            || SdkConfig.getInstance().simpleGuestBind) {
                        QGUserHolder userHolder = new QGUserHolder();
                        userHolder.setStateCode(1);
                        SDKImpl.getInstance().loginFinishNotifyGame(userHolder);

                        QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                        finish();
                    } else {
                        BindEmailActivity.start(HWLoginActivity.this);
                    }
                }

                @Override
                public void onContinue() {
                    notifyGameAndFinish();
                }
            });
        }

        // Applied on every call, including to a reused page, while the flag is on.
        if (SdkConfig.getInstance().simpleGuestBind) {
            guestFragment.setHideIgnoreCheckbox(true);
        }
        return guestFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragmentById = getSupportFragmentManager()
                .findFragmentById(R.id.qg_main_content);
        // Results are passed on to whichever page is in the container now, since each page starts
        // its own activities for results.
        fragmentById.onActivityResult(requestCode, resultCode, data);
    }

    private void handleLoginSuccess() {
        Log.d("GSHWLoginActivity", "request login success");
        // The loading view is dismissed with a delay here; the notice-dialog branch below
        // dismisses it at once before showing the dialog.
        dismissLoadingDelayed();
        if (AppConfigHolder.INSTANCE.getUserData() != null
                && AppConfigHolder.INSTANCE.getUserData().getNeedActive()) {
            // needActive is cleared after the invite page is shown, so the next success does not
            // open it again. This branch does not finish the activity.
            showFragment(getInviteFragment(), tagInvite);
            AppConfigHolder.INSTANCE.getUserData().setNeedActive(false);
        } else {
            LastLoginInfo loginInfo = AccountStore.INSTANCE
                    .getLastLoginInfo();
            String userName = AppConfigHolder.INSTANCE.getUserData().getUsername();

            // A guest's account name is replaced by a localized label, used both as the notice
            // dialog's text argument and as its fragment tag.
            if (AppConfigHolder.INSTANCE.getUserData().isGuest()) {
                userName = getString(R.string.gs_login_msg_guest_username);
            }
            // Last open type "1" goes straight to the guest-bind check. Otherwise a saved-token
            // login with a dialog lets the dialog report success, and onAutoLoginComplete later
            // runs the same check.
            if (loginInfo.getLastOpenType().equals("1")) {
                checkGuestBindSuggest();
            } else if (loginInfo.getAuthLogin()) {
                if (autologinFragment != null) {
                    autologinFragment.notifyLoginSuccess();
                } else {
                    checkGuestBindSuggest();
                }
            } else {
                dismissLoading();
                AccountNoticeDialog noticeDialog = AccountNoticeDialog
                        .newInstance(userName);
                // Dismissing the notice, by any means, is what reports success to the game and
                // closes the activity.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyGameAndFinish();
                    }
                });
                noticeDialog.show(getSupportFragmentManager(), userName);
            }
        }
    }

    /**
     * Delivered on the main thread, so finish and the game callback run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SdkEvent event) {
        // BindEmailActivity bound the guest's email: the guest-bind path ends here.
        notifyGameAndFinish();
    }

    /**
     * A new holder with state code 1 is sent each time, and the game is notified before finish is
     * called.
     */
    public void notifyGameAndFinish() {
        Log.d("GSHWLoginActivity", "notify game");
        QGUserHolder userHolder = new QGUserHolder();
        userHolder.setStateCode(1);
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder);
        finish();
    }

    @Override
    protected void onStop() {
        // Dismissal must allow state loss because the activity state may already be saved by
        // onStop. The loading view is hidden too, so neither is left over.
        if (autologinFragment != null
                && autologinFragment.getDialog() != null
                && autologinFragment.getDialog().isShowing()) {
            autologinFragment.dismissAllowingStateLoss();
        }
        dismissLoading();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTokenLoginSuccess() {
        handleLoginSuccess();
    }

    private void returnToLoginWithError(String message) {
        if (autologinFragment != null
                && autologinFragment.getDialog() != null
                && autologinFragment.getDialog().isShowing()) {
            autologinFragment.dismissAllowingStateLoss();
        }
        // The login page is pushed again onto the back stack, on top of whatever was shown, and
        // the error is then shown as a toast.
        showFragment(getLoginFragment(), tagLogin);
        ToastHelper.INSTANCE.show(this, message);
    }

    @Override
    public void onTokenLoginFailed(String message) {
        dismissLoading();
        returnToLoginWithError(message);
    }

    @Override
    public void goBack() {
        // Pops one page pushed by showFragment; the page below is shown again.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showMessage(String message) {
        ToastHelper.INSTANCE.show(this, message);
    }

    @Override
    public void resetPassword(String account, String code, String password) {
        showLoading(getString(R.string.gs_common_msg_committing));
        presenter.resetPassword(account, code, password);
    }

    @Override
    public void bindAccount(String account, String password, String code, String areaCode) {
        showLoading(getString(R.string.gs_common_msg_committing));
        presenter.bindAccount(account, password, code, areaCode);
    }

    @Override
    public void onSendCodeFailed(String account, int type, String message) {
        // The posted event lets the open page react to the failed send, for example by re-enabling
        // its send button.
        dismissLoadingDelayed();
        EventBus.getDefault().post(new LoginFailedEvent("send_code.failed", message));
        ToastHelper.INSTANCE.show(this, message);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void register(String username, String agreement, String password,
                         String code, String referral) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        // The presenter takes the referral first, unlike this method's own parameter order.
        presenter.register(referral, username, agreement, password,
                code);
    }

    @Override
    public void login(String userName, String password) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        presenter.login(userName, password);
    }

    @Override
    public void loginWithToken(String token) {
        // Unlike autoLoginWithToken, no loading view is shown here; the caller handles any
        // progress display.
        presenter.loginWithToken(token);
    }

    @Override
    public void guestLogin() {
        showLoading("");
        presenter.guestLogin();
    }

    @Override
    public void sendCode(String account, int type) {
        showLoading();
        presenter.sendCode(account, type);
    }

    @Override
    public void showRegister() {
        showFragment(getRegisterFragment(), tagRegister);
    }

    @Override
    public void backToLogin() {
        showFragment(getLoginFragment(), tagLogin);
    }

    @Override
    public void showResetPassword() {
        showFragment(getResetOneFragment(), tagResetOne);
    }

    @Override
    public void cancelLogin() {
        // At most one entry is popped, and only when more than one exists; then the activity
        // finishes and the game gets state code 2.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        finish();
        QGUserHolder userHolder = new QGUserHolder();
        userHolder.setStateCode(2);
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder);
    }

    @Override
    public void onAutoLoginComplete() {
        // Posting to the main looper runs the check on the main thread after the caller's current
        // callback returns, whichever thread called this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkGuestBindSuggest();
            }
        });
    }

    @Override
    public void switchLoginType(int type) {
        // Type 10 builds a QuickLoginFragment; any other value builds the factory's alternate
        // page. Both get this activity as listener and use tagLogin, so backToLogin and
        // getLoginFragment later return this page.
        if (type == 10) {
            BaseFragment loginFragment = new QuickLoginFragment();
            loginFragment.setLoginListener(this);
            showFragment(loginFragment, tagLogin);
        } else {
            BaseFragment loginFragment = LoginFragmentFactory.INSTANCE.createAlternateLoginFragment();
            loginFragment.setLoginListener(this);
            showFragment(loginFragment, tagLogin);
        }
    }

    private Fragment currentMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    @Override
    public void checkAccount(String account) {
        presenter.checkAccount(account);
    }

    @Override
    public void onLoginSuccess() {
        Log.d("GSHWLoginActivity", "account login success");
        handleLoginSuccess();
    }

    @Override
    public void onSendCodeSuccess(String account, int type) {
        dismissLoadingDelayed();
        // Every type posts the success event and dismisses the loading view; only type 4 goes on.
        EventBus.getDefault().post(new LoginFailedEvent("send_code.success"));
        // Type 4 continues to the second reset-password step
        if (type == 4) {
            try {
                // When the second reset step is already showing, a resend only shows the dialog.
                // From any other page the dialog's confirm opens the second step with the account
                // set.
                if (currentMainFragment() instanceof ResetPasswordFragment) {
                    CodeSentDialog.newInstance().show(getSupportFragmentManager(),
                            getString(R.string.gs_common_msg_send_code_successful));
                } else {
                    dismissLoading();
                    CodeSentDialog.newInstance().showWithListener(getSupportFragmentManager(),
                            getString(R.string.gs_common_msg_send_code_successful),
                            new CodeSentDialog.CodeSentListener() {
                                @Override
                                public void onConfirm() {
                                    resetTwoFragment = getResetTwoFragment();
                                    resetTwoFragment.setAccount(account);
                                    showFragment(resetTwoFragment, tagResetTwo);
                                }
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.INSTANCE.show(this, e.getMessage());
            }
        }
    }

    /**
     * A provider's sign-in succeeded: its token logs in to the account server under that openType.
     */
    @Override
    public void onLoginSuccess(String uid, String userName, String accessToken, String appToken,
                               String openType) {
        // The loading view stays until the presenter reports back through onLoginSuccess() or
        // onLoginFailed.
        showLoading("");
        presenter.loginByOtherSdk(openType, uid, userName, accessToken, appToken);
    }

    @Override
    public void onLoginCancel() {
        // A cancelled provider sign-in only hides the loading view; the user stays on the current
        // page.
        dismissLoading();
    }

    @Override
    public void onLoginError(String message) {
        dismissLoading();
        ToastHelper.INSTANCE.show(this, message);
    }

    @Override
    public void onLoginFailed(String message) {
        // The user stays on the current page: the failure is shown as a toast, posted for open
        // pages to react to, and passed to LoginFailureHandler only when pendingHelpLink is set.
        dismissLoadingDelayed();
        Log.w("GSHWLoginActivity", "account login fail " + message);

        ToastHelper.INSTANCE.show(this, message);
        EventBus.getDefault().post(new LoginFailedEvent("action.login_failed"));
        if (!TextUtils.isEmpty(pendingHelpLink)) {
            LoginFailureHandler.INSTANCE.show(this, pendingHelpLink);
        }
    }
}

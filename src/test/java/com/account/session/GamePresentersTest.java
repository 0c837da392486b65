/*
 * Robolectric tests drive the login and register presenters against a local AccountServer that is
 * started fresh for each test. One GameView serves as every presenter's view and writes each
 * callback into heard, and hear waits on the looper until enough entries arrive before it checks
 * their exact order. setUp points SdkConfig at the server and logs out, so each test starts signed
 * out.
 */
package com.account.session;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.account.stub.AccountServer;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.SDKImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The presenters a game drives with its own view: code, password, guest and token login, register. */
@RunWith(RobolectricTestRunner.class)
public class GamePresentersTest {
    /**
     * Each test starts the server on port 0, meaning a free port, and tearDown stops it.
     */
    private AccountServer server;
    /** What the game's view and its login listener heard, in order. */
    private final List<String> heard = new ArrayList<>();

    /** The game's screen, handed to each presenter as its view. */
    private class GameView implements LoginPresenter2.LoginView, AccountLoginPresenter.LoginView,
            EmailRegisterPresenter.RegisterView, AutoLoginPresenter.AutoLoginView {
        /**
         * Success callbacks record a fixed word and failure callbacks record the server's message,
         * so hear can tell the two apart.
         */
        public void onLoginSuccess() { heard.add("login"); }
        public void onLoginError(String msg) { heard.add(msg); }
        public void onLoginFailed(String msg) { heard.add(msg); }
        public void onEmailCodeSent(String email, int type) { heard.add("sent"); }
        public void onEmailCodeFailed(String email, int type, String msg) { heard.add(msg); }
        public void onAuthTokenError(String msg) { heard.add(msg); }
        public void onVerifyCodeSent(String email, int type) { heard.add("sent"); }
        public void onVerifyCodeFailed(String email, int type, String msg) { heard.add(msg); }
        public void onRegisterSuccess() { heard.add("registered"); }
        public void onRegisterFailed(ApiError error) { heard.add(error.getMsg()); }
        public void onCodeSent() { heard.add("sent"); }
        public void onCodeFailed(ApiError error) { heard.add(error.getMsg()); }
        public void onAutoLoginSuccess() { heard.add("login"); }
        public void onAutoLoginFailed(ApiError error) { heard.add(error.getMsg()); }
    }

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfig.getInstance().setServerUrl(server.url());
        // Clears any session an earlier test left, so the uid checked after a login comes from
        // this test.
        AppConfigHolder.INSTANCE.logout();
    }

    @After
    public void tearDown() {
        // Without this, the listener set in one test would keep adding entries to a later test's
        // list.
        QuickGameManager.getInstance().setSwitchAccountEventTraceListener(null);
        server.stop();
    }

    private AccountServer.Account account(String email) {
        AccountServer.Account a = server.newAccount(email);
        a.email = email;
        // The password is stored as the MD5 that ConfigHelper gives for "secret1", so loginByName
        // with "secret1" matches this account.
        a.passwordMd5 = ConfigHelper.getMD5Str("secret1");
        return a;
    }

    private void hear(String... expected) throws InterruptedException {
        // This waits only for the count. assertEquals then fails on any extra, missing or
        // reordered entry.
        await(() -> heard.size() >= expected.length);
        assertEquals(List.of(expected), heard);
    }

    @Test
    public void codeLogin() throws Exception {
        AccountServer.Account a = account("code@example.com");
        // The code comes from server.mail for this address with type "3".
        new LoginPresenter2(new GameView()).loginByAccount("code@example.com", server.mail("code@example.com", "3"));
        hear("login");
        assertEquals(a.uid, AppConfigHolder.INSTANCE.getUserData().getUid());
    }

    @Test
    public void loginPresenter2TokenLoginBecomesTheSession() throws Exception {
        AccountServer.Account a = account("other@example.com");
        server.tokens.put("other-token", a.uid);
        // Makes a set-up activity the SDK's current one before the token login.
        SDKImpl.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        new LoginPresenter2(new GameView()).loginByAuthToken("other-token");
        hear("login");
        assertEquals(a.uid, AppConfigHolder.INSTANCE.getUserData().getUid());
    }

    @Test
    public void passwordAndGuestLoginTellTheGamesLoginListener() throws Exception {
        AccountServer.Account a = account("pw@example.com");
        // The game's trace listener writes event names into the same list, so the expected order
        // is start, then end, then the view's callback.
        QuickGameManager.getInstance().setSwitchAccountEventTraceListener((event, msg) -> heard.add(event.name()));
        AccountLoginPresenter presenter = new AccountLoginPresenter(new GameView());
        presenter.loginByName("pw@example.com", "secret1");
        hear("EMAIL_LOGIN_START", "EMAIL_LOGIN_END_WITH_SUCCESS", "login");
        assertEquals(a.uid, presenter.getUserId());
        // The list is cleared so the guest login's events are checked on their own.
        heard.clear();
        presenter.registerVisitor();
        hear("GUEST_LOGIN_START", "GUEST_LOGIN_END_WITH_SUCCESS", "login");
        presenter.persistLoginData();
        // After persistLoginData, the stored user is the guest rather than the earlier email
        // account.
        assertTrue(AppConfigHolder.INSTANCE.getUserData().isGuest());
    }

    @Test
    public void registerWithTheMailedCode() throws Exception {
        // Turns on mail verification in the init data the server returns, so registering needs the
        // mailed code.
        server.initData.getJSONObject("productConfig").put("regMailVerify", true);
        EmailRegisterPresenter presenter = new EmailRegisterPresenter(new GameView());
        presenter.sendEmailCode("new@example.com", 1);
        hear("sent");
        presenter.registerWithEmail("new@example.com", server.lastCode("new@example.com"), "secret1");
        // heard still holds the first "sent", so the expected list repeats it.
        hear("sent", "registered");
    }

    @Test
    public void tokenLogin() throws Exception {
        AccountServer.Account a = account("token@example.com");
        server.tokens.put("saved-token", a.uid);
        AutoLoginPresenter presenter = new AutoLoginPresenter(new GameView());
        presenter.autoLogin("saved-token");
        hear("login");
        // saveLogin makes the auto-login's account the stored user.
        presenter.saveLogin();
        assertEquals(a.uid, AppConfigHolder.INSTANCE.getUserData().getUid());
    }
}

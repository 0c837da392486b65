/*
 * Drives the SDK's login screen under Robolectric the way a game would, against an in-process
 * AccountServer. setUp points the SdkConfig singleton at a fresh server and resets the flags tests
 * change. It then initialises QuickGameManager on a plain Activity whose callback appends each
 * login result to told as "state:uid". Each test calls openLogin, which runs
 * QuickGameManager.login and builds the HWLoginActivity it started, then clicks through its views
 * and waits on the main looper for server replies. Server accounts and tokens, and whatever the
 * SDK saved from an earlier login, last for the whole test, so tests destroy the current screen
 * and open a new one to act as a relaunch.
 */
package com.torrora.android.sdk.login;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.account.session.AccountNoticeDialog;
import com.account.session.AgreementHelper;
import com.account.session.AppConfigHolder;
import com.account.session.AutoLoginFragment;
import com.account.session.ConfigHelper;
import com.account.session.GuestBindFragment;
import com.account.session.LinkSpan;
import com.account.session.LoginFragment2;
import com.account.session.SdkConfig;
import com.account.stub.AccountServer;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.activity.WebActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The login screen, started as the game starts it (QuickGameManager.login). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private AccountServer server;
    /**
     * A bare Activity in the game's place: login is called on it, and the screen it starts is read
     * back from its shadow.
     */
    private Activity game;
    /** What the game was told: "state:uid". */
    private final List<String> told = new ArrayList<>();
    /**
     * Controller of the screen most recently built by openLogin; tests pause, stop and destroy it
     * before opening the next one, so only one login screen is live at a time.
     */
    private ActivityController<HWLoginActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the port actually bound.
        server = AccountServer.start(0);
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfig config = SdkConfig.getInstance();
        config.setServerUrl(server.url());
        // SdkConfig is a singleton shared by every test, so each flag a test changes is put back
        // here before the next test runs.
        config.skipAutoLoginDialog = false;
        ReflectionHelpers.setField(config, "noAutoLogin", false);
        ReflectionHelpers.setField(config, "loginServicesAndPrivacyPolicy", false);
        HWLoginActivity.pendingHelpLink = "";
        // Starts each test with no current user, which agreementGateAndItsLinks relies on when it
        // expects getUserData() to be null after a blocked login.
        AppConfigHolder.INSTANCE.logout();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals yet has to set the flag.
        boolean[] ready = new boolean[1];
        QuickGameManager.getInstance().init(game, new QuickGameManager.SDKCallback() {
            @Override public void onInitFinished(boolean ok, String msg) { ready[0] = ok; }
            @Override public void onLoginFinished(QGUserData user, QGUserHolder holder) {
                // A null user gives an empty uid, so closing the screen is recorded as "2:".
                told.add(holder.getStateCode() + ":" + (user == null ? "" : user.getUid()));
            }
            @Override public void onLogout() { }
            @Override public void onGooglePlaySub(String id, String json, boolean sand, boolean ok) { }
        });
        // Waits until init has reported success and the agreement has been loaded, so no test
        // starts while those requests are still in flight.
        await(() -> ready[0] && AppConfigHolder.INSTANCE.getAgreement() != null);
    }

    @After
    public void tearDown() {
        // Two tests set noAutoLogin to true, so it is cleared again here as well as in setUp.
        ReflectionHelpers.setField(SdkConfig.getInstance(), "noAutoLogin", false);
        server.stop();
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due, so
        // delayed tasks posted by the screen get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The game's login call; the screen it starts is run here. */
    private HWLoginActivity openLogin() {
        QuickGameManager.getInstance().login(game);
        // getNextStartedActivity takes the intent off the game's queue, so each call to openLogin
        // reads only the launch it caused.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HWLoginActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(HWLoginActivity.class, intent).setup();
        // Runs the tasks posted during setup, so the first page or auto-login dialog is attached
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static Fragment page(HWLoginActivity a) {
        // Null while only the auto-login dialog is showing and no page has been placed in the
        // content frame yet.
        return a.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    private static View find(HWLoginActivity a, int id) {
        // requireView throws if the page has no view yet; the assert makes a missing id fail here
        // rather than with a later NullPointerException.
        View v = page(a).requireView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    private AccountServer.Account emailAccount(String email, String password) {
        AccountServer.Account a = server.newAccount(email);
        a.email = email;
        a.openType = "13";
        // The server compares the stored hash with the password field the SDK sends, so it is
        // hashed with the SDK's own helper to match what a successful login sends.
        a.passwordMd5 = ConfigHelper.INSTANCE.getMD5Str(password);
        return a;
    }

    private void typeAndLogin(HWLoginActivity a, String email, String password) {
        ((EditText) find(a, R.id.et_email)).setText(email);
        ((EditText) find(a, R.id.et_password)).setText(password);
        // Validation happens on the click, but the server's answer arrives later, so callers await
        // the result.
        find(a, R.id.btn_login).performClick();
    }

    @Test
    public void emailLoginOnTheMainPage() throws Exception {
        AccountServer.Account account = emailAccount("player@example.com", "secret1");
        HWLoginActivity a = openLogin();
        assertTrue(page(a) instanceof LoginFragment2);
        typeAndLogin(a, "not-an-email", "secret1");
        // Checked with no wait: a malformed address is refused on the device and no request is
        // made.
        assertEquals(View.VISIBLE, find(a, R.id.iv_email_alert).getVisibility());
        assertEquals(a.getString(R.string.gs_common_error_email_invalid), ((TextView) find(a, R.id.tv_tips_email)).getText().toString());
        later(1000);
        typeAndLogin(a, "player@example.com", "wrong-pass");
        // The server's refusal message is shown as a toast exactly as sent, and the game is told
        // nothing.
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(told.isEmpty());

        later(1000);
        typeAndLogin(a, "player@example.com", "secret1");
        // A successful login shows an AccountNoticeDialog tagged with the username; the game is
        // only told once that dialog is clicked.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("player@example.com") != null);
        DialogFragment notice = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("player@example.com");
        assertTrue(notice instanceof AccountNoticeDialog);
        assertEquals("player@example.com", ((TextView) notice.requireView().findViewById(R.id.tv_notice_username)).getText().toString());
        assertTrue(told.isEmpty());
        notice.requireView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // State 1 with the uid the server gave the account, reported just once.
        assertEquals(List.of("1:" + account.uid), told);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emailPageOffersTheAccountsUsedBefore() throws Exception {
        // Keeps each reopened screen on the login page, because otherwise the saved token would
        // bring up the auto-login dialog instead.
        ReflectionHelpers.setField(SdkConfig.getInstance(), "noAutoLogin", true);
        for (String email : new String[]{"one@example.com", "two@example.com"}) {
            emailAccount(email, "secret1");
            typeAndLogin(openLogin(), email, "secret1");
            // The notice dialog appearing proves the login succeeded; it is never clicked, since
            // only the saved history matters here.
            await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(email) != null);
            screen.pause().stop().destroy();
        }
        HWLoginActivity a = openLogin();
        // The email most recently logged in with is filled in, so "two" comes before "one".
        assertEquals("two@example.com", ((EditText) find(a, R.id.et_email)).getText().toString());
        find(a, R.id.fl_email_more).performClick();
        // The popup's first child holds one row per saved account, with the newest at index 0, so
        // deleting row 0 removes "two".
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        rows.getChildAt(0).findViewById(R.id.qg_img_login_info_delete).performClick();
        screen.pause().stop().destroy();
        // With "two" deleted, the next launch falls back to "one".
        assertEquals("one@example.com", ((EditText) find(openLogin(), R.id.et_email)).getText().toString());
    }

    @Test
    public void guestLoginShowsTheBindPageUntilTurnedOff() throws Exception {
        HWLoginActivity a = openLogin();
        find(a, R.id.ll_guest_login_new).performClick();
        // Guest login registers a visitor, and the server's init data turns on the bind page for
        // guests, so that page replaces the login page before the game is told anything.
        await(() -> page(a) instanceof GuestBindFragment);
        assertTrue(AppConfigHolder.INSTANCE.getUserData().isGuest());
        assertTrue(told.isEmpty());
        ((CheckBox) find(a, R.id.cb_ignore)).setChecked(true);
        // Continuing with "ignore" checked reports the guest to the game and turns the bind page
        // off for later launches.
        find(a, R.id.tv_continue).performClick();
        assertEquals(List.of("1:" + AppConfigHolder.INSTANCE.getUserData().getUid()), told);
        screen.pause().stop().destroy();

        // Next launch: the saved guest token logs in straight, and the page stays off.
        told.clear();
        // Skipping the dialog makes the saved guest token log in at once; the rest checks that the
        // bind page was not shown again.
        SdkConfig.getInstance().skipAutoLoginDialog = true;
        HWLoginActivity b = openLogin();
        await(() -> !told.isEmpty());
        assertFalse(page(b) instanceof GuestBindFragment);
        assertTrue(b.isFinishing());
    }

    @Test
    public void savedTokenLogsInThroughTheDialogOrStraight() throws Exception {
        AccountServer.Account account = emailAccount("saved@example.com", "secret1");
        typeAndLogin(openLogin(), "saved@example.com", "secret1");
        // Waiting for the notice dialog is enough to know the token was saved; the dialog is never
        // clicked, so told is cleared only for safety.
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("saved@example.com") != null);
        screen.pause().stop().destroy();
        told.clear();

        // "Switch account" in the dialog goes back to the login page and sends nothing.
        HWLoginActivity back = openLogin();
        ((AutoLoginFragment) back.getSupportFragmentManager().findFragmentByTag("")).requireView()
                .findViewById(R.id.tv_switch_account).performClick();
        // Lets the auto-login delay pass in full, so a countdown that had not been cancelled would
        // have logged in and shown up in told.
        later(AutoLoginFragment.LOGIN_DELAY_MS);
        assertTrue(page(back) instanceof LoginFragment2);
        assertNull(back.getSupportFragmentManager().findFragmentByTag(""));
        screen.pause().stop().destroy();
        assertTrue(told.isEmpty());

        // The AutoLoginFragment is added with an empty tag and shows the saved username; no page
        // exists until it is dismissed.
        HWLoginActivity a = openLogin();
        AutoLoginFragment dialog = (AutoLoginFragment) a.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("saved@example.com", ((TextView) dialog.requireView().findViewById(R.id.tv_auto_login_name)).getText().toString());
        assertNull(page(a));
        // Once the delay has passed, the dialog logs in with the saved token without any click.
        later(AutoLoginFragment.LOGIN_DELAY_MS);
        await(() -> !told.isEmpty());
        assertEquals(List.of("1:" + account.uid), told);
        screen.pause().stop().destroy();

        told.clear();
        // skipAutoLoginDialog stays true for the rest of this test, including the expired-token
        // case below.
        SdkConfig.getInstance().skipAutoLoginDialog = true;
        openLogin();
        await(() -> !told.isEmpty());
        assertEquals(List.of("1:" + account.uid), told);
        screen.pause().stop().destroy();

        told.clear();
        // Forgetting every token makes the server refuse the saved one, so the screen shows its
        // message and falls back to the login page without telling the game.
        server.tokens.clear();
        HWLoginActivity c = openLogin();
        await(() -> page(c) instanceof LoginFragment2);
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertTrue(told.isEmpty());
    }

    @Test
    public void agreementGateAndItsLinks() throws Exception {
        // With this flag on, the agreement box starts unchecked and every way in is blocked until
        // it is ticked.
        ReflectionHelpers.setField(SdkConfig.getInstance(), "loginServicesAndPrivacyPolicy", true);
        emailAccount("gate@example.com", "secret1");
        HWLoginActivity a = openLogin();
        CheckBox box = (CheckBox) find(a, R.id.cb_agree);
        assertFalse(box.isChecked());
        String gate = a.getString(R.string.sdk_agreement_content3);
        for (int id : new int[]{R.id.ll_guest_login_new, R.id.tv_register, R.id.tv_forgot}) {
            // The toast record is cleared before each click, so the assert sees the toast from
            // that click and not one left over.
            ShadowToast.reset();
            find(a, id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(gate, ShadowToast.getTextOfLatestToast());
            assertTrue(page(a) instanceof LoginFragment2);
        }
        ShadowToast.reset();
        typeAndLogin(a, "gate@example.com", "secret1");
        assertEquals(gate, ShadowToast.getTextOfLatestToast());
        // The gate blocks the login before any request, so no user is set.
        assertNull(AppConfigHolder.INSTANCE.getUserData());

        // Ticking the box records agreement for the app as well: AgreementHelper reports it, and a
        // new screen opens with the box already ticked.
        box.setChecked(true);
        assertTrue(AgreementHelper.isAgreed(a));
        TextView clause = (TextView) find(a, R.id.tv_clause_content);
        // The clause text carries two LinkSpans, the service terms first and the privacy policy
        // second; expected is in the same order.
        LinkSpan[] links = ((Spanned) clause.getText()).getSpans(0, clause.length(), LinkSpan.class);
        assertEquals(2, links.length);
        String[][] expected = {{a.getString(R.string.qg_agreement_service), "Terms of service: play fair."},
                {a.getString(R.string.qg_agreement_policy), "Privacy policy: we keep your account data."}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(clause);
            Intent web = shadowOf(a).getNextStartedActivity();
            WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            assertEquals(expected[i][0], ((TextView) page.findViewById(R.id.tv_web_title)).getText().toString());
            WebView view = page.findViewById(R.id.wv_content);
            // The WebActivity loads the agreement text the server sent as data rather than opening
            // a URL.
            assertEquals(expected[i][1], shadowOf(view).getLastLoadDataWithBaseURL().data);
        }
        screen.pause().stop().destroy();
        HWLoginActivity b = openLogin();
        assertTrue(((CheckBox) find(b, R.id.cb_agree)).isChecked());
    }

    @Test
    public void closingTheLoginPageTellsTheGameState2() {
        HWLoginActivity a = openLogin();
        // Closing the screen reports state 2 with no user and finishes the activity.
        find(a, R.id.ib_exit).performClick();
        assertEquals(List.of("2:"), told);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedLoginOpensThePendingHelpLink() throws Exception {
        // A static field read by the screen; setUp resets it so that only this test sets it.
        HWLoginActivity.pendingHelpLink = "https://help.example/login";
        HWLoginActivity a = openLogin();
        typeAndLogin(a, "nobody@example.com", "secret1");
        // peekNextStartedActivity looks at the queue without taking from it, so the intent is
        // still there for getNextStartedActivity.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // After the unknown account is refused, the screen opens the link in a WebActivity, and
        // the game is still not told anything.
        assertEquals("https://help.example/login", help.getStringExtra(WebActivity.EXTRA_CONTENT));
        assertTrue(told.isEmpty());
    }

    @Test
    public void sdkScreensOpenWithNoTitleBarOverTheirTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Only the SDK's own activities in the manifest are checked; each one must come up
            // with no action bar.
            if (!info.name.startsWith("com.torrora.android.sdk.")) continue;
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            assertNull(info.name, c.get().getActionBar());
            c.pause().stop().destroy();
        }
    }
}

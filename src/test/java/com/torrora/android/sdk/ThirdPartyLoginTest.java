/*
 * Drives the SDK's third-party login flows end to end under Robolectric against a local
 * AccountServer. setUp points SdkConfig at the server, clears the logged-in state and
 * TapLoginHelper's cached token, and waits for QuickGameManager's init callback before any test
 * runs. Tests click a provider entry on HWLoginActivity or open a no-UI login activity; provider()
 * then builds whatever screen the sign-in started and feeds its result back, and SignInStub
 * decides whether that screen answers with a token, a cancel or an error. Results are read from
 * the holders collected in told, the stored user data, the last-login record and the server's
 * accounts.
 */
package com.torrora.android.sdk;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.account.session.AccountStore;
import com.account.session.AgreementHelper;
import com.account.session.AppConfigHolder;
import com.account.session.ConfigHelper;
import com.account.session.SdkConfig;
import com.account.stub.AccountServer;
import com.account.stub.SignInStub;
import com.taptap.sdk.TapLoginHelper;
import com.torrora.android.sdk.activity.FacebookLoginActivity;
import com.torrora.android.sdk.activity.GoogleLoginActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Every provider button signs in through its stand-in and logs in to the stand-in server
 * with its openType; the last provider is flagged; FacebookLoginActivity and GoogleLoginActivity;
 * TapTap's cached token and Kakao's talk/account choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * The openTypes setUp puts into the server's loginTypes; they cover every openType the button
     * test clicks, plus 1 and 13, which no button here uses.
     */
    private static final String[] TYPES = {"1", "6", "8", "9", "10", "11", "13", "14", "16", "17", "21", "24", "27", "31", "32", "33"};
    private AccountServer server;
    private Application app;
    /**
     * Every QGUserHolder that onLoginFinished receives, in arrival order; tests note its size
     * before an action and treat anything added after it as that action's answer.
     */
    private final List<QGUserHolder> told = new ArrayList<>();
    /** SDK screens opened here, destroyed after each test so none stays subscribed to the EventBus. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so accounts, tokens and initData never carry over from one
        // test to the next.
        server = AccountServer.start(0);
        app = RuntimeEnvironment.getApplication();
        SDKImpl.getInstance().init(app);
        ReflectionHelpers.setStaticField(ConfigHelper.class, "settings", null); // the assets settings as shipped
        SdkConfig config = SdkConfig.getInstance();
        config.setServerUrl(server.url());
        config.setNoLoginView(false);
        // SdkConfig is one shared instance, so these settings are reset on every run; noAutoLogin
        // is written by field reflection.
        ReflectionHelpers.setField(config, "noAutoLogin", false);
        AppConfigHolder.INSTANCE.logout();
        // With no cached token the first TapTap tap must go through the provider screen; the
        // TapTap test depends on this for its second tap to be the one that skips it.
        ReflectionHelpers.setStaticField(TapLoginHelper.class, "currentAccessToken", null);
        // The default answer; noUiLogin looks up its bind by SignInStub.userId("tok").
        SignInStub.answerToken("tok");
        JSONArray types = new JSONArray();
        for (String t : TYPES) types.put(t);
        server.initData.put("loginTypes", types);
        // A one-element array, so the anonymous callback can flip a value the lambda below reads.
        boolean[] ready = {false};
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QuickGameManager.getInstance().init(game, new QuickGameManager.SDKCallback() {
            @Override public void onInitFinished(boolean ok, String msg) { ready[0] = true; }
            @Override public void onLoginFinished(QGUserData user, QGUserHolder holder) { told.add(holder); }
            @Override public void onLogout() { }
            @Override public void onGooglePlaySub(String id, String json, boolean sand, boolean ok) { }
        });
        // Init answers through the server, so the test blocks here until onInitFinished has run
        // (LooperWait fails after its 10 s limit).
        await(() -> ready[0]);
        AgreementHelper.INSTANCE.setAgreed(app, true);
    }

    @After
    public void tearDown() {
        // Each controller goes through pause and stop before destroy, in lifecycle order; the
        // server is stopped only after every screen is gone.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    /**
     * Runs only the tasks already queued, with no sleep, so it does not wait for a server answer
     * the way await does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private HWLoginActivity loginPage() {
        // Every page the tests open passes autologin as false, including pages opened after an
        // earlier login in the same test.
        HWLoginActivity page = open(HWLoginActivity.class, new Intent(app, HWLoginActivity.class).putExtra("autologin", false));
        idle();
        return page;
    }

    /** Plays the provider's side: runs the screen the sign-in opened (if any) and hands back its result. */
    private Intent provider(Activity host) throws Exception {
        // Idling first lets the click's posted work start the provider screen before the shadow is
        // checked for it.
        idle();
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        // A started-for-result intent is preferred; otherwise a plain start is taken, and started
        // stays null when the sign-in started nothing.
        Intent started = forResult != null ? forResult.intent : shadow.getNextStartedActivity();
        // Intents without a component are not built, but they are still returned, so callers can
        // inspect their package or extras.
        if (started != null && started.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, started).setup().get();
            idle();
            if (forResult != null) {
                // Only a for-result start gets the provider's result code and intent back; a plain
                // start gets nothing.
                shadow.receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
        idle();
        // Returns the intent the sign-in started, or null, which the TapTap test uses to prove no
        // provider was asked.
        return started;
    }

    /** Waits for the game's answer, closing the account notice that precedes it. */
    private QGUserHolder awaitGame(FragmentActivity host, int before) throws InterruptedException {
        await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                // Dialog fragments are dismissed on each poll, so a notice shown before the answer
                // cannot hold it back.
                if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
            }
            return told.size() > before;
        });
        // Once the list has grown past before, its last entry is the answer to this action.
        return told.get(told.size() - 1);
    }

    private void assertLoggedIn(FragmentActivity host, String openType, int before) throws InterruptedException {
        // The openType is the failure message; stateCode 1 is what these tests accept as logged
        // in, and the stored user data and last-login record must both carry the same openType.
        assertEquals(openType, 1, awaitGame(host, before).getStateCode());
        assertEquals(openType, AppConfigHolder.INSTANCE.getUserData().getOpenType());
        assertEquals(openType, AccountStore.INSTANCE.getLastLoginInfo().getLastOpenType());
    }

    @Test
    public void everyProviderButtonLogsInWithItsOpenType() throws Exception {
        // Each pair is a view id and the openType that button must log in with.
        int[][] buttons = {
                {R.id.bottom_login_facebook, 6}, {R.id.ll_google_login, 8}, {R.id.bottom_login_naver, 9},
                {R.id.bottom_login_x, 10}, {R.id.bottom_login_line, 11}, {R.id.bottom_login_vk, 14},
                {R.id.bottom_login_apple, 16}, {R.id.bottom_login_playgame, 17}, {R.id.bottom_login_taptap, 21},
                {R.id.bottom_login_qoo, 24}, {R.id.bottom_login_tiktok, 27}, {R.id.bottom_login_kakao, 31},
                {R.id.bottom_login_telegram, 32}, {R.id.bottom_login_epic, 33}};
        for (int[] button : buttons) {
            // A distinct token per button gives each provider its own identity, so the server ends
            // with exactly one account per button.
            SignInStub.answerToken("tok" + button[1]);
            // A fresh page for every button, because the previous login leaves its page behind.
            HWLoginActivity page = loginPage();
            View view = page.findViewById(button[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            int before = told.size();
            view.performClick();
            provider(page);
            assertLoggedIn(page, String.valueOf(button[1]), before);
        }
        // One account per provider identity, each created with its open type.
        assertEquals(buttons.length, server.accounts.size());
    }

    @Test
    public void cancelHidesTheLoadingAndSendsNothingAndErrorShowsItsMessage() throws Exception {
        HWLoginActivity page = loginPage();
        // A cancel must leave no loading dialog showing; ShadowDialog may also have no dialog at
        // all, which counts as hidden.
        SignInStub.answerCancel();
        page.findViewById(R.id.ll_google_login).performClick();
        provider(page);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
        SignInStub.answerError("provider unavailable");
        page.findViewById(R.id.bottom_login_line).performClick();
        provider(page);
        // The error's message reaches the user as a toast.
        assertEquals("provider unavailable", ShadowToast.getTextOfLatestToast());
        // Neither attempt may create a server account or answer the game, and the page stays open
        // for another try.
        assertTrue(server.accounts.isEmpty());
        assertTrue(told.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void alternatePageReachesTheSameLogin() throws Exception {
        HWLoginActivity page = loginPage();
        // Page 2 is the alternate layout; its ib_vk button must log in with the same openType 14
        // as bottom_login_vk.
        page.switchLoginType(2);
        idle();
        int before = told.size();
        page.findViewById(R.id.ib_vk).performClick();
        provider(page);
        assertLoggedIn(page, "14", before);
    }

    @Test
    public void lastProviderIsFlagged() throws Exception {
        HWLoginActivity page = loginPage();
        int before = told.size();
        page.findViewById(R.id.bottom_login_x).performClick();
        provider(page);
        assertLoggedIn(page, "10", before);

        // A new page reads the last-login record the X login just wrote.
        page = loginPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.flag_last_login_x).getVisibility());
        assertTrue(page.findViewById(R.id.flag_last_login_fb).getVisibility() != View.VISIBLE);
    }

    /** Runs a no-UI login activity, answering its provider's screen whenever it opens one, until done. */
    private Activity runSignIn(Class<? extends Activity> cls, Predicate<Activity> done) throws Exception {
        Activity activity = open(cls, new Intent(app, cls));
        await(() -> {
            try {
                // peek leaves the request queued; provider() then takes it with getNext, so each
                // request is answered once.
                if (shadowOf(activity).peekNextStartedActivityForResult() != null) provider(activity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return done.test(activity);
        });
        return activity;
    }

    /**
     * The Facebook and Google no-UI logins: sign-in when nothing is saved, silent login with the
     * saved token (Facebook also needs the saved name), sign-in again when the server refuses it;
     * a cancel and an error open the login screen, or with isNoLoginView tell the game 2 and 3.
     */
    private void noUiLogin(Class<? extends Activity> cls, String openType) throws Exception {
        // With nothing saved yet, this first run must go through the provider screen answering
        // "tok".
        runSignIn(cls, x -> told.size() >= 1);
        assertEquals(1, told.get(0).getStateCode());
        assertEquals(openType, AccountStore.INSTANCE.getLastLoginInfo().getLastOpenType());
        String uid = AppConfigHolder.INSTANCE.getUserData().getUid();
        // The server's bind for this openType and the user id of "tok" must point at the same uid
        // the SDK stored.
        assertEquals(uid, server.byBind(openType, SignInStub.userId("tok")).uid);

        // The second run is not handed to runSignIn, so nothing answers a provider; the null check
        // below confirms the saved token was used instead.
        Activity a = open(cls, new Intent(app, cls));
        await(() -> told.size() >= 2);
        assertEquals(1, told.get(1).getStateCode());
        assertEquals(uid, AppConfigHolder.INSTANCE.getUserData().getUid());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Clearing the server's tokens makes it refuse the saved one, which sends the activity
        // back to the provider screen.
        server.tokens.clear();
        for (boolean cancel : new boolean[]{true, false}) {
            if (cancel) SignInStub.answerCancel(); else SignInStub.answerError("provider down");
            a = runSignIn(cls, Activity::isFinishing);
            assertEquals(HWLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Neither the cancel nor the error may answer the game, so told still holds only the two
        // successful logins.
        assertEquals(2, told.size());

        SdkConfig.getInstance().setNoLoginView(true);
        SignInStub.answerCancel();
        runSignIn(cls, x -> told.size() >= 3);
        SignInStub.answerError("provider down");
        a = runSignIn(cls, x -> told.size() >= 4);
        assertEquals(4, told.size());
        // Index 2 is the cancel and 3 the error, in that order because each runSignIn waits for
        // its own answer before the next starts.
        assertEquals(2, told.get(2).getStateCode());
        assertEquals(3, told.get(3).getStateCode());
        assertEquals("provider down", told.get(3).getMsg());
        assertTrue(a.isFinishing());
    }

    @Test
    public void facebookLoginActivity() throws Exception {
        noUiLogin(FacebookLoginActivity.class, "6");
    }

    @Test
    public void googleLoginActivity() throws Exception {
        noUiLogin(GoogleLoginActivity.class, "8");
    }

    @Test
    public void tapTapCachedTokenAndKakaoChoiceReachTheSameLogin() throws Exception {
        HWLoginActivity page = loginPage();
        page.findViewById(R.id.bottom_login_taptap).performClick();
        provider(page);
        // told is empty at the start of this test, so the before counts run 0, 1, 2, 3 across its
        // four logins.
        assertLoggedIn(page, "21", 0);
        String uid = AppConfigHolder.INSTANCE.getUserData().getUid();
        // TapTap keeps the token: the next tap logs in without asking TapTap again.
        SignInStub.answerError("TapTap must not be asked");
        page = loginPage();
        page.findViewById(R.id.bottom_login_taptap).performClick();
        // The answer is set to an error, so a login that reached the provider would fail; null
        // proves the cached token was used.
        assertNull(provider(page));
        assertLoggedIn(page, "21", 1);
        assertEquals(uid, AppConfigHolder.INSTANCE.getUserData().getUid());

        // Without KakaoTalk, Kakao's account login; with it, KakaoTalk; both log in as Kakao.
        SignInStub.answerToken("kakao");
        page = loginPage();
        page.findViewById(R.id.bottom_login_kakao).performClick();
        // Without the talk package installed, the started intent carries the provider extra
        // "kakao".
        assertEquals("kakao", provider(page).getStringExtra("provider"));
        assertLoggedIn(page, "31", 2);
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // Installing a package with this name through the shadow package manager makes the next
        // tap address its intent to that package.
        shadowOf(app.getPackageManager()).installPackage(talk);
        SignInStub.answerToken("kakao2");
        page = loginPage();
        page.findViewById(R.id.bottom_login_kakao).performClick();
        assertEquals("com.kakao.talk", provider(page).getPackage());
        assertLoggedIn(page, "31", 3);
    }
}

/*
 * Tests the SDK core against a local AccountServer: init and the data it fills in, the hand-off of
 * a login to the game, logout, parsing of session data and the saved language. The game side is
 * QuickSDK, whose received list records each event as a "name|json" string. setUp points SdkConfig
 * at the server, then clears any session and that list. guestLogin makes a real request and feeds
 * the answer's data through parseLoginData with login type 1.
 */
package com.torrora.android.sdk;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.account.session.AccountApi;
import com.account.session.ApiCallback;
import com.account.session.ApiError;
import com.account.session.AppConfigHolder;
import com.account.session.LanguageUtil;
import com.account.session.SdkConfig;
import com.account.stub.AccountServer;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.QuickGameSDKCallback;
import com.unity3d.player.QuickSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The SDK core: init, the login hand-off to the game, logout, session state, language. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Started on port 0 for each test; one test stops it early to make init fail.
     */
    private AccountServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfig.getInstance().setServerUrl(server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging out clears any session left by another test, and the static received list is
        // cleared for the same reason.
        AppConfigHolder.INSTANCE.logout();
        QuickSDK.received.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject guestLogin() throws Exception {
        // A one-element array lets the callback hand the answer to the await lambda.
        JSONObject[] answer = new JSONObject[1];
        AccountApi.INSTANCE.guestLogin(new ApiCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject result) { answer[0] = result; }
            @Override public void onFailed(ApiError error) { }
        });
        await(() -> answer[0] != null);
        // A failure never fills answer, so the wait only ends on success; the data field is passed
        // on as a string together with login type 1.
        AppConfigHolder.INSTANCE.parseLoginData(answer[0].optString("data"), "1");
        return answer[0];
    }

    @Test
    public void initFillsInitDataAndAnswersTheGame() throws Exception {
        // Three login types; the show flags checked below are derived from this list.
        server.initData.put("loginTypes", new org.json.JSONArray().put("1").put("13").put("27"));
        List<String> answers = new ArrayList<>();
        QuickGameManager.getInstance().init(game, new QuickGameSDKCallback() {
            @Override public void onInitFinished(boolean ok, String msg) { answers.add(ok + ":" + msg); }
        });
        await(() -> !answers.isEmpty());
        assertTrue(answers.get(0).startsWith("true"));
        assertEquals(3, AppConfigHolder.INSTANCE.getInitData().getLoginTypes().size());
        assertTrue(InitData.Companion.getShowGuestLogin() && InitData.Companion.getShowEmailLogin()
                && InitData.Companion.getShowTiktok());
        // Facebook stays off because none of the listed types enables it.
        assertFalse(InitData.Companion.getShowFBLogin());

        // With the server stopped, init still answers the game, with false and a message; the
        // length check needs more than the six characters of "false:".
        server.stop();
        answers.clear();
        QuickGameManager.getInstance().init(game, new QuickGameSDKCallback() {
            @Override public void onInitFinished(boolean ok, String msg) { answers.add(ok + ":" + msg); }
        });
        await(() -> !answers.isEmpty());
        assertTrue(answers.get(0).startsWith("false:") && answers.get(0).length() > 6);
    }

    @Test
    public void loginHandOffReachesTheGameOnlyOnSuccess() throws Exception {
        // The plain QuickGameSDKCallback passes events to QuickSDK, whose received list the
        // assertions read.
        SDKImpl.getInstance().setCallback(new QuickGameSDKCallback());
        JSONObject answer = guestLogin();
        String uid = answer.getJSONObject("data").getJSONObject("userData").getString("uid");

        // States 2 and 3 are sent first; only state 1 reaches the game, as a single event.
        for (int state : new int[]{2, 3, 1}) {
            QGUserHolder holder = new QGUserHolder();
            holder.setStateCode(state);
            SDKImpl.getInstance().loginFinishNotifyGame(holder);
        }
        assertEquals(1, QuickSDK.received.size());
        // Splits on the first | only, so any | inside the JSON stays in the payload.
        String[] event = QuickSDK.received.get(0).split("\\|", 2);
        assertEquals("login", event[0]);
        JSONObject data = new JSONObject(event[1]);
        assertEquals(uid, data.getString("uid"));
        // access_token is the session's auth token, and logintype is the 1 that guestLogin passed.
        assertEquals(AppConfigHolder.INSTANCE.getAuthToken(), data.getString("access_token"));
        assertTrue(data.getBoolean("guest"));
        assertEquals("1", data.getString("logintype"));
    }

    @Test
    public void logoutForgetsTheSessionAndTheNextLoginShowsTheLoginPage() throws Exception {
        SDKImpl.getInstance().setCallback(new QuickGameSDKCallback());
        // Logged in as type 13 with a username, which the next login page shows in the email
        // field.
        AppConfigHolder.INSTANCE.parseLoginData(
                "{\"authToken\":\"t4\",\"userData\":{\"uid\":\"9\",\"username\":\"me@x.io\"}}", "13");
        assertTrue(AppConfigHolder.INSTANCE.isLoggedIn());
        QuickGameManager.getInstance().logout(game);
        assertNull(AppConfigHolder.INSTANCE.getAuthToken());
        assertNull(AppConfigHolder.INSTANCE.toQGUserData());
        // Logout sends returnlogin with an empty payload and nothing else.
        assertEquals(List.of("returnlogin|"), QuickSDK.received);

        QuickGameManager.getInstance().login(game);
        ActivityController<HWLoginActivity> screen = Robolectric.buildActivity(HWLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me@x.io", screen.get().<EditText>findViewById(R.id.et_email).getText().toString());
        // Destroyed here because this class keeps no list of screens for tearDown to clean up.
        screen.pause().stop().destroy();
    }

    @Test
    public void sessionStateParsesAndConverts() throws Exception {
        List<String> newUsers = new ArrayList<>();
        // The listener receives uid and username, here joined as "uid/name".
        QuickGameManager.getInstance().setNewUserListener((uid, name) -> newUsers.add(uid + "/" + name));
        String data = "{\"authToken\":\"t1\",\"userData\":{\"uid\":\"7\",\"username\":\"a@b.c\",\"isGuest\":false,"
                + "\"isNewUser\":true,\"openType\":\"0\",\"mobile\":\"\"}}";
        // True for valid JSON; the malformed string further down gives false.
        assertTrue(AppConfigHolder.INSTANCE.parseLoginData(data, "13"));
        assertEquals(List.of("7/a@b.c"), newUsers);
        // Parsing a new user is also reported to the server, asynchronously.
        await(() -> server.newUsers.contains("7"));
        // openType comes from the login type argument, not from the "0" in the JSON.
        assertEquals("13", AppConfigHolder.INSTANCE.toQGUserData().getOpenType());
        assertFalse(AppConfigHolder.INSTANCE.parseLoginData("{not json", "13"));

        // Only Google is bound; kinds that are not mentioned read as false.
        AppConfigHolder.INSTANCE.parseBindData("{\"bindGoogle\":{\"isBind\":true,\"otherAccountName\":\"g\"}}");
        QGUserBindInfo binds = AppConfigHolder.INSTANCE.toQGUserBindInfo();
        assertTrue(binds.isBindGoogle());
        assertEquals("g", binds.googleAccountName);
        assertFalse(binds.isBindFacebook());
        assertFalse(binds.bindPhone);

        // The second parse is a guest without isNewUser: the listener is not called again, and
        // openType follows the new argument 1.
        AppConfigHolder.INSTANCE.parseLoginData(data.replace("\"isNewUser\":true,\"openType\":\"0\"", "\"isGuest\":true"), "1");
        assertEquals("1", AppConfigHolder.INSTANCE.toQGUserData().getOpenType());
        assertEquals(1, newUsers.size());
    }

    @Test
    public void languageIsSavedAndAppliedBelowApi33() {
        Context app = RuntimeEnvironment.getApplication();
        // At the default SDK level, wrapContext returns the same context unchanged.
        LanguageUtil.setAppLanguage(app, "zh-tw");
        assertEquals(app, LanguageUtil.wrapContext(app));
        // SDK_INT is set to 32 by reflection to take the path below API 33; the finally block sets
        // it back to 35 and resets the default Locale.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            Context wrapped = LanguageUtil.wrapContext(app);
            assertEquals(Locale.TAIWAN, wrapped.getResources().getConfiguration().getLocales().get(0));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            Locale.setDefault(Locale.US);
        }
    }
}

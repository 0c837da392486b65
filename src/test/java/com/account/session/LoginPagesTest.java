/*
 * Drives the SDK's account screens under Robolectric against a local AccountServer that setUp
 * starts on port 0 for each test. Each test calls login() to initialise QuickGameManager from a
 * plain activity and build the login screen from the intent it starts. The test then types into
 * and clicks the views of whichever fragment fills qg_main_content, idling the main looper after
 * each click. Flows that succeed end in finishWithNotice, which waits for the SDKCallback to
 * return a holder and user. setUp must configure SdkConfig and the server before any screen opens,
 * and tearDown destroys every controller in opened.
 */
package com.account.session;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.account.stub.AccountServer;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.util.ArrayList;
import java.util.List;

/** Register, password reset, invite code and the V2 page's email login. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
    /**
     * Started anew in setUp and stopped in tearDown; tests seed accounts in it and read back the
     * codes it recorded.
     */
    private AccountServer server;
    private Application app;
    /**
     * Set by login(): the plain activity the SDK is initialised from and that launches the login
     * screen.
     */
    private Activity game;
    /**
     * Filled by onLoginFinished and null until a login completes, which is what finishWithNotice
     * waits on.
     */
    private QGUserHolder holder;
    private QGUserData user;
    /** Screens opened here, destroyed after each test so none stays subscribed to the EventBus. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The SDK is initialised before its server URL is pointed at the local server. noAutoLogin is
     * set true through reflection, and tearDown sets it back to false. logout and the agreed terms
     * give each test a signed-out start.
     */
    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        app = RuntimeEnvironment.getApplication();
        SDKImpl.getInstance().init(app);
        SdkConfig.getInstance().setServerUrl(server.url());
        ReflectionHelpers.setField(SdkConfig.getInstance(), "noAutoLogin", true);
        AppConfigHolder.INSTANCE.logout();
        AgreementHelper.setAgreed(app, true);
        // FRIEND1 is accepted both as a referral when registering and on the invite page.
        server.inviteCodes.add("FRIEND1");
        // Turns on mail verification for registering and opens invites; the activation test
        // switches verification off again before registering.
        server.initData.getJSONObject("productConfig").put("regMailVerify", true)
                .put("regInvite", new JSONObject().put("isOpen", true));
    }

    @After
    public void tearDown() {
        // Walks each controller through pause, stop and destroy in lifecycle order, the game
        // screens as well as the login screens.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        ReflectionHelpers.setField(SdkConfig.getInstance(), "noAutoLogin", false);
        server.stop();
    }

    /** Init, then QuickGameManager.login: the login screen the game opens. */
    private HWLoginActivity login() throws InterruptedException {
        // The game screen goes into opened as well, so tearDown destroys it too.
        ActivityController<Activity> gameScreen = Robolectric.buildActivity(Activity.class).setup();
        opened.add(gameScreen);
        game = gameScreen.get();
        // A one-element array lets the anonymous callback set a flag that the await lambda reads.
        final boolean[] inited = {false};
        QuickGameManager.getInstance().init(game, new QuickGameManager.SDKCallback() {
            public void onInitFinished(boolean ok, String msg) { inited[0] = ok; }
            // Records what the SDK hands the game; finishWithNotice and the tests read these two
            // fields.
            public void onLoginFinished(QGUserData u, QGUserHolder h) { user = u; holder = h; }
            public void onLogout() {}
            public void onGooglePlaySub(String id, String json, boolean sand, boolean ok) {}
        });
        // The login page is only requested after init has reported success.
        await(() -> inited[0]);
        QuickGameManager.getInstance().login(game);
        // Robolectric records started activities rather than launching them, so the recorded
        // intent is taken and the login screen is built from it, keeping its extras.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<HWLoginActivity> screen = Robolectric.buildActivity(HWLoginActivity.class, intent).setup();
        opened.add(screen);
        // Idles so the first page fragment is attached before page() looks it up.
        idle();
        return screen.get();
    }

    /**
     * Runs everything queued on the main looper, such as fragment transactions and posted
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently in qg_main_content; page switches change what this returns, which the
     * tests check with instanceof.
     */
    private static Fragment page(HWLoginActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    private static View view(HWLoginActivity act, int id) {
        // requireView throws if the current page has no view, so any page change must be followed
        // by an idle before this is called.
        return page(act).requireView().findViewById(id);
    }

    private static void type(HWLoginActivity act, int id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    private static void click(HWLoginActivity act, int id) {
        // Idling after each click makes a page switch or toast posted by the click handler visible
        // to the next assertion.
        view(act, id).performClick();
        idle();
    }

    /** The notice dialog after a login: dismissing it tells the game. */
    private void finishWithNotice(HWLoginActivity act) throws InterruptedException {
        // The dialog appears only after the server answers, so this waits until it is among the
        // fragments.
        await(() -> act.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AccountNoticeDialog));
        // Dismisses each AccountNoticeDialog found among the fragments.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountNoticeDialog) ((DialogFragment) f).dismiss();
        }
        // The holder arrives through onLoginFinished. State code 1 is the state that CoreTest
        // shows reaching the game.
        await(() -> holder != null);
        assertEquals(1, holder.getStateCode());
    }

    /** An email account on the server, as a register would leave it. */
    private AccountServer.Account account(String email, String password) {
        // Writes the stored fields directly. The password is kept as ConfigHelper's MD5 of it, so
        // tests log in with the plain text and compare hashes.
        AccountServer.Account a = server.newAccount(email);
        a.email = email;
        a.passwordMd5 = ConfigHelper.getMD5Str(password);
        return a;
    }

    @Test
    public void registerSendsCodeAndLogsTheNewAccountIn() throws Exception {
        // This existing address makes the first send-code attempt fail.
        account("taken@example.com", "taken123");
        HWLoginActivity act = login();
        click(act, R.id.tv_register);
        assertTrue(page(act) instanceof RegisterFragment);
        // Kept across the retyping below, since the page stays the same throughout.
        Button send = (Button) view(act, R.id.btn_send_code);

        // A refused send (the email is taken) shows the server's message and leaves the button usable.
        type(act, R.id.et_email, "taken@example.com");
        click(act, R.id.btn_send_code);
        // The toast carries the server's message, compared as literal text.
        await(() -> "this email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        // The label is back to the plain send-code text, so no countdown started.
        assertEquals(app.getString(R.string.gs_common_btn_send_code), send.getText().toString());

        type(act, R.id.et_email, "new@example.com");
        click(act, R.id.btn_send_code);
        // A successful send disables the button, and its label then ends with "s".
        await(() -> !send.isEnabled());
        assertTrue(send.getText().toString().endsWith("s"));
        // The code the server recorded for that address, used here as the player would use the one
        // mailed to them.
        String code = server.lastCode("new@example.com");
        assertNotNull(code);

        // Each missing or malformed field stops the request with its message.
        int accounts = server.accounts.size();
        // The checks run in the order email, password, code; each case fixes the field before it
        // so that the next message is reached.
        type(act, R.id.et_email, "new@");
        click(act, R.id.btn_submit);
        assertEquals(app.getString(R.string.gs_common_error_email_invalid), ShadowToast.getTextOfLatestToast());
        type(act, R.id.et_email, "new@example.com");
        type(act, R.id.et_password, "");
        click(act, R.id.btn_submit);
        assertEquals(app.getString(R.string.gs_common_error_password_invalid), ShadowToast.getTextOfLatestToast());
        type(act, R.id.et_password, "secret12");
        click(act, R.id.btn_submit);
        assertEquals(app.getString(R.string.gs_common_error_code_empty), ShadowToast.getTextOfLatestToast());
        // None of the refused submits created an account.
        assertEquals(accounts, server.accounts.size());

        type(act, R.id.et_code, code);
        // The referral is the accepted invite code, so the new account ends with needActive false,
        // as asserted below.
        type(act, R.id.et_referral_code, "FRIEND1");
        click(act, R.id.btn_submit);
        finishWithNotice(act);
        AccountServer.Account created = server.byEmail("new@example.com");
        assertEquals(created.uid, user.getUid());
        // The account holds the MD5 of the typed password, the same form that account() writes.
        assertEquals(ConfigHelper.getMD5Str("secret12"), created.passwordMd5);
        assertFalse(created.needActive);
    }

    @Test
    public void forgotPasswordMailsACodeAndTheNewPasswordLogsIn() throws Exception {
        // Kept so its uid can be compared with the logged-in user at the end.
        AccountServer.Account ann = account("ann@example.com", "oldpass1");
        HWLoginActivity act = login();
        click(act, R.id.tv_forgot);
        assertTrue(page(act) instanceof ResetAccountFragment);
        type(act, R.id.et_email, "ann@example.com");
        click(act, R.id.btn_send_code);
        // The confirmation dialog is tagged with the success message string itself, so it is
        // looked up by that text.
        await(() -> act.getSupportFragmentManager().findFragmentByTag(
                app.getString(R.string.gs_common_msg_send_code_successful)) != null);
        CodeSentDialog dialog = (CodeSentDialog) act.getSupportFragmentManager().findFragmentByTag(
                app.getString(R.string.gs_common_msg_send_code_successful));
        assertEquals(app.getString(R.string.gs_common_msg_send_code_successful),
                ((TextView) dialog.requireView().findViewById(R.id.tv_message)).getText().toString());
        // Confirming moves to the reset page, which shows the email carried over from the first
        // page.
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(page(act) instanceof ResetPasswordFragment);
        assertEquals("ann@example.com", ((TextView) view(act, R.id.tv_account)).getText().toString());

        // A resend from the second page only shows the confirmation.
        String first = server.lastCode("ann@example.com");
        // The resend is asynchronous. Waiting for a code different from the first shows that the
        // server stored a new one.
        click(act, R.id.btn_send_code);
        await(() -> !first.equals(server.lastCode("ann@example.com")));
        idle();
        assertTrue(page(act) instanceof ResetPasswordFragment);

        // Uses the latest code, the one the resend produced.
        type(act, R.id.et_code, server.lastCode("ann@example.com"));
        type(act, R.id.et_password, "newpass1");
        click(act, R.id.btn_submit);
        finishWithNotice(act);
        assertEquals(ann.uid, user.getUid());
    }

    @Test
    public void anAccountNeedingActivationGetsTheInvitePage() throws Exception {
        // Registered while invites are open and without a referral: the server marks it inactive.
        server.initData.getJSONObject("productConfig").put("regMailVerify", false);
        final boolean[] registered = {false};
        // Sent before login() and awaited afterwards, so the two requests overlap.
        AccountApi.INSTANCE.register("bob@example.com", "bobpass1", null, "", new ApiCallback<JSONObject>() {
            public void onSuccess(JSONObject r) { registered[0] = true; }
            public void onFailed(ApiError e) {}
        });
        HWLoginActivity act = login();
        await(() -> registered[0]);
        // Precondition: the server has flagged the account before the login attempt.
        assertTrue(server.byEmail("bob@example.com").needActive);
        type(act, R.id.et_email, "bob@example.com");
        type(act, R.id.et_password, "bobpass1");
        click(act, R.id.btn_login);
        // Logging into the flagged account switches to the invite page instead of finishing.
        await(() -> page(act) instanceof InviteFragment);

        type(act, R.id.et_invite_code, "WRONG");
        click(act, R.id.btn_submit);
        TextView error = (TextView) view(act, R.id.tv_invite_error);
        // A refused code shows the server's message inline in tv_invite_error, not as a toast.
        await(() -> "invalid invite code".equals(error.getText().toString()));
        assertEquals(View.VISIBLE, error.getVisibility());

        type(act, R.id.et_invite_code, "FRIEND1");
        click(act, R.id.btn_submit);
        finishWithNotice(act);
        // Accepting FRIEND1 clears the flag on the server as well as finishing the login.
        assertFalse(server.byEmail("bob@example.com").needActive);
    }

    @Test
    public void emailPageOfTheV2PageLogsIn() throws Exception {
        AccountServer.Account cat = account("cat@example.com", "catpass1");
        HWLoginActivity act = login();
        // The V2 page is shown by hand on the running login screen, with the activity acting as
        // its login listener.
        LoginFragment3 v2 = new LoginFragment3();
        v2.setLoginListener(act);
        act.showFragment(v2, "TAG_V2");
        idle();
        // ll_email opens the email login page, and back returns to the V2 page, so the switch can
        // be undone.
        click(act, R.id.ll_email);
        assertTrue(page(act) instanceof QuickLoginFragment);
        act.onBackPressed();
        idle();
        assertTrue(page(act) instanceof LoginFragment3);

        // Reopens the email page for the real login.
        click(act, R.id.ll_email);
        type(act, R.id.et_email, "cat@example.com");
        type(act, R.id.et_password, "catpass1");
        click(act, R.id.btn_login);
        finishWithNotice(act);
        assertEquals(cat.uid, user.getUid());
    }

    @Test
    public void alternatePageHidesFacebookWhenItIsOff() throws Exception {
        // Init data lists three login types, none of which turns Facebook on.
        server.initData.put("loginTypes", new JSONArray().put("1").put("8").put("13"));
        HWLoginActivity act = login();
        // Switches to the alternate page; neither the old nor the new Facebook row may show there.
        act.switchLoginType(0);
        idle();
        assertTrue(view(act, R.id.ll_guest_login_new).isShown());
        // isShown also needs every ancestor visible, so a row counts only if it is actually on
        // screen.
        assertFalse(view(act, R.id.ll_fb_login).isShown() || view(act, R.id.ll_fb_login_new).isShown());
    }
}

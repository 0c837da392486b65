/*
 * Exercises the user centre and the account-management screens under Robolectric against a local
 * AccountServer. setUp logs out, points SdkConfig at the server and inits QuickGameManager with a
 * callback that records each init, login and logout as a string in gameHeard; tests wait on those
 * strings, on server state or on views with await. Accounts are created directly on the server and
 * signed in through AccountApi by loginEmail. openUserCenter then goes through enterUserCenter and
 * builds the UserCenterActivity it started. answerProvider builds the provider screen a bind
 * requested and hands its result back.
 */
package com.torrora.android.sdk;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.account.session.AccountApi;
import com.account.session.AgreementHelper;
import com.account.session.ApiCallback;
import com.account.session.ApiError;
import com.account.session.AppConfigHolder;
import com.account.session.ChangePasswordPresenter;
import com.account.session.ConfigHelper;
import com.account.session.SdkConfig;
import com.account.stub.AccountServer;
import com.account.stub.ProviderActivity;
import com.account.stub.SignInStub;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrora.android.sdk.activity.DMAOptionUserCenterActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.user.BindEmailActivity;
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The user centre, binding, email bind and change, deletion, privacy options, password change. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private AccountServer server;
    private Activity game;
    /**
     * Strings such as "init true", "logout" or "login 1 guest:false logintype:13"; tests check
     * membership, so order and repeats are not asserted.
     */
    private final List<String> gameHeard = new ArrayList<>();
    /** Screens opened here, destroyed after each test so none stays subscribed to the EventBus. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        // Logging out before init means no account from an earlier test is current when the centre
        // opens.
        AppConfigHolder.INSTANCE.logout();
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfig.getInstance().setServerUrl(server.url());
        // The game activity also goes through open(), so tearDown destroys it with the SDK
        // screens.
        game = open(Activity.class, null);
        QuickGameManager.getInstance().init(game, new QuickGameManager.SDKCallback() {
            public void onInitFinished(boolean ok, String msg) { gameHeard.add("init " + ok); }
            public void onLoginFinished(QGUserData user, QGUserHolder holder) {
                // A null user records only "login " and the state code; otherwise the guest flag
                // and openType are appended, as the guest-bind test expects.
                gameHeard.add("login " + holder.getStateCode() + (user == null ? "" : " guest:" + user.isGuest() + " logintype:" + user.getOpenType()));
            }
            public void onLogout() { gameHeard.add("logout"); }
            public void onGooglePlaySub(String id, String json, boolean sand, boolean ok) {}
        });
        // Only a successful init counts; "init false" would leave the await to fail after its
        // limit.
        await(() -> gameHeard.contains("init true"));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /** Sends one AccountApi request and waits for its answer (a JSONObject or an ApiError). */
    private static Object ask(java.util.function.Consumer<ApiCallback<JSONObject>> request) throws Exception {
        // A one-element array filled by whichever callback fires; callers cast the result to
        // JSONObject or ApiError.
        Object[] answer = new Object[1];
        request.accept(new ApiCallback<JSONObject>() {
            public void onSuccess(JSONObject result) { answer[0] = result; }
            public void onFailed(ApiError error) { answer[0] = error; }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** An email account the server holds, signed in through AccountApi as the login screen would. */
    private AccountServer.Account loginEmail(String email, String password) throws Exception {
        // An account the server already holds is reused as is, so the second login in the deletion
        // test gets the same, already trashed, account.
        AccountServer.Account account = server.byName(email);
        if (account == null) {
            account = server.newAccount(email);
            account.email = email;
            // The server keeps ConfigHelper's MD5 of the plain password, not the password itself.
            account.passwordMd5 = ConfigHelper.INSTANCE.getMD5Str(password);
        }
        Object login = ask(cb -> AccountApi.INSTANCE.loginWithPassword(email, password, cb));
        // The cast fails with a ClassCastException if the login came back as an ApiError, which
        // makes a refused login fail the test at once.
        AppConfigHolder.INSTANCE.parseLoginData(((JSONObject) login).optString("data"), "13");
        return account;
    }

    private UserCenterActivity openUserCenter() throws Exception {
        QuickGameManager.getInstance().enterUserCenter(game);
        // enterUserCenter only starts the centre from the game; this builds it from the intent it
        // started.
        UserCenterActivity center = open(UserCenterActivity.class, shadowOf(game).getNextStartedActivity());
        // The centre's data arrives from the server, so the test waits for it before reading any
        // view.
        await(() -> AppConfigHolder.INSTANCE.getUserCenterData() != null);
        return center;
    }

    private static TextView row(Activity center, String openType) {
        // Rows are found by a tag equal to their openType string.
        return center.<LinearLayout>findViewById(R.id.ll_bind_list).findViewWithTag(openType);
    }

    @Test
    public void userCenterShowsAccountAndBindStates() throws Exception {
        // Logs in directly through the client with openType 6, provider id fb-42 and a display
        // name, bypassing any login screen.
        Object login = ask(cb -> AccountApi.client.request("6", "fb-token", "fb-42", "Fb Player", "", cb));
        AppConfigHolder.INSTANCE.parseLoginData(((JSONObject) login).optString("data"), "6");

        UserCenterActivity center = openUserCenter();
        // The account name joins the openType and provider id with an underscore: 6 and fb-42 give
        // "6_fb-42".
        assertEquals("Account: 6_fb-42", text(center, R.id.tv_user_name));
        assertEquals("UID: " + AppConfigHolder.INSTANCE.getUserData().getUid(), text(center, R.id.tv_uid));
        // init offers guest, Facebook, Google and email: a row for each bindable one
        assertEquals(3, center.<LinearLayout>findViewById(R.id.ll_bind_list).getChildCount());
        assertEquals("Facebook: Bound", row(center, "6").getText().toString());
        assertEquals("Google: Not bound", row(center, "8").getText().toString());
        assertEquals("Email: Not bound", row(center, "13").getText().toString());
    }

    @Test
    public void userCenterShowsTheCurrentAccountNotTheLastOne() throws Exception {
        loginEmail("first@example.com", "secret1");
        openUserCenter();
        loginEmail("second@example.com", "secret1");
        // With the user-info request failing, the centre must still show the second login's name
        // instead of the first account's fetched data.
        server.route("/v1/auth/getUserInfo", p -> { throw new AccountServer.Fail(50000, "unavailable"); });
        assertEquals("Account: second@example.com", text(openUserCenter(), R.id.tv_user_name));
    }

    @Test
    public void userCenterShowsBindsMadeElsewhere() throws Exception {
        // The bind is written straight onto the server account, never through the SDK, so the
        // centre can only learn of it from the server.
        loginEmail("binds@example.com", "secret1").binds.put("8", new String[]{"g-1", "G Player"});
        assertEquals("Google: Bound", row(openUserCenter(), "8").getText().toString());
    }

    @Test
    public void deletePageCoversTheUserCenter() throws Exception {
        loginEmail("cover@example.com", "secret1");
        UserCenterActivity center = openUserCenter();
        click(center, R.id.btn_delete_account);
        shadowOf(Looper.getMainLooper()).idle();
        // Offsetting the tap by 2 px from the button's window location places it inside the
        // button's bounds.
        int[] at = new int[2]; // a tap on the privacy options button beneath the page
        center.findViewById(R.id.btn_privacy_options).getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and then an UP at the same point form a tap; both are sent to the decor view,
            // as a real touch would be.
            center.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing started means the delete page took the tap before it reached the privacy options
        // button.
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void guestBindsEmailFromTheGuestBindPage() throws Exception {
        AgreementHelper.setAgreed(game, true);
        QuickGameManager.getInstance().login(game);
        HWLoginActivity login = open(HWLoginActivity.class, shadowOf(game).getNextStartedActivity());
        click(login, R.id.bottom_login_guest);
        // The guest login answers through the server, so the register link is waited for before it
        // is clicked.
        await(() -> login.findViewById(R.id.tv_register_tomato) != null);
        click(login, R.id.tv_register_tomato);

        BindEmailActivity bind = open(BindEmailActivity.class, shadowOf(login).getNextStartedActivity());
        type(bind, R.id.et_email, "guest@example.com");
        click(bind, R.id.btn_send_code);
        // The code exists only once the server has recorded it, so the test waits before typing it
        // back.
        await(() -> server.lastCode("guest@example.com") != null);
        type(bind, R.id.et_code, server.lastCode("guest@example.com"));
        type(bind, R.id.et_password, "secret1");
        click(bind, R.id.btn_submit);
        await(bind::isFinishing);

        assertTrue(login.isFinishing());
        // After the bind the game must hear a non-guest login with openType 13.
        assertTrue(gameHeard.contains("login 1 guest:false logintype:13"));
        assertEquals("Email: Bound", row(openUserCenter(), "13").getText().toString());
        assertEquals("guest@example.com", server.byName("guest@example.com").email);
    }

    /** Plays the provider's sign-in screen the bind page opened and hands its answer back. */
    private static void answerProvider(Activity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The request must exist, or this throws a NullPointerException.
        ProviderActivity provider = Robolectric.buildActivity(ProviderActivity.class, request.intent).setup().get();
        // The provider's result code and intent are delivered to the host as the answer to the
        // request.
        shadowOf(host).receiveResult(request.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    }

    @Test
    public void bindProviderFromUserCenter() throws Exception {
        // Another account already holds the user id for "taken" under openType 6, so the first
        // bind attempt below must be refused.
        server.newAccount("other").binds.put("6", new String[]{SignInStub.userId("taken"), "Taken"});
        loginEmail("bind@example.com", "secret1");
        UserCenterActivity center = openUserCenter();

        SignInStub.answerToken("taken");
        row(center, "6").performClick();
        answerProvider(center);
        await(() -> "this account is already bound to another user".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind leaves the row as it was.
        assertEquals("Facebook: Not bound", row(center, "6").getText().toString());

        SignInStub.answerToken("fresh");
        row(center, "6").performClick();
        answerProvider(center);
        await(() -> "Facebook: Bound".equals(row(center, "6").getText().toString()));
        assertTrue(AppConfigHolder.INSTANCE.toQGUserBindInfo().isBindFacebook());
        // the row made the centre the SDK's current activity: the bind's loading showed on it
        assertSame(center, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The server's bind for openType 6 now holds the user id of "fresh", not "taken".
        assertEquals(SignInStub.userId("fresh"), server.byName("bind@example.com").binds.get("6")[0]);
    }

    @Test
    public void changeEmailInTwoSteps() throws Exception {
        loginEmail("old@example.com", "secret1");
        UserCenterActivity center = openUserCenter();
        row(center, "13").performClick();
        EmailBindChangeActivity change = open(EmailBindChangeActivity.class, shadowOf(center).getNextStartedActivity());
        assertEquals("old@example.com", text(change, R.id.tv_old_phone));

        // step 1: a type 3 code to the current email; one of another type (2, new email) shows the error
        click(change, R.id.btn_send_code);
        await(() -> server.lastCode("old@example.com") != null);
        String code = server.lastCode("old@example.com");
        // A type 2 code to the same email replaces the last recorded code, so typing it must fail
        // the type 3 check.
        ask(cb -> AccountApi.INSTANCE.sendEmailCode("old@example.com", 2, cb));
        type(change, R.id.et_code, server.lastCode("old@example.com"));
        click(change, R.id.btn_submit);
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The first, type 3 code is kept from before and must now pass.
        type(change, R.id.et_code, code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the button's debounce
        click(change, R.id.btn_submit);
        // Step 2 is reached once the new-email field appears on the same screen.
        await(() -> change.findViewById(R.id.et_email) != null);

        // step 2: a type 2 code to the new email, then the rebind
        type(change, R.id.et_email, "new@example.com");
        click(change, R.id.btn_send_code);
        await(() -> server.lastCode("new@example.com") != null);
        type(change, R.id.et_code, server.lastCode("new@example.com"));
        click(change, R.id.btn_submit);
        await(change::isFinishing);

        assertEquals("new@example.com", AppConfigHolder.INSTANCE.toQGUserBindInfo().emailAccountName);
        assertEquals("Email: new@example.com", text(openUserCenter(), R.id.tv_email));
        assertEquals("new@example.com", server.byName("new@example.com").email);

        // step 2 opened without the current email and code: the error shows and the loading goes
        EmailBindChangeActivity bare = open(EmailBindChangeActivity.class, new Intent(game, EmailBindChangeActivity.class).putExtra("step", 2));
        type(bare, R.id.et_email, "other@example.com");
        type(bare, R.id.et_code, "123456");
        click(bare, R.id.btn_submit);
        // The toast is read without waiting, so the params error shows at once, before any request
        // goes out.
        assertEquals("params error", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Requires a trashTime above zero in the init data; the dialog's text must mention it as "7
     * days".
     */
    private UserCenterActivity deleteThroughUserCenter() throws Exception {
        UserCenterActivity center = openUserCenter();
        click(center, R.id.btn_delete_account);
        click(center, R.id.hw_btn_destroy_account_yes);
        // trashTime > 0: the page hides and the trash-time dialog asks again
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("7 days"));
        dialog.findViewById(R.id.hw_btn_destroy_account_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A trailing space keeps the confirm button disabled; only the exact phrase enables it.
        type(center, R.id.et_input, "I confirm the deletion ");
        assertFalse(center.findViewById(R.id.hw_btn_destroy_account_yes).isEnabled());
        type(center, R.id.et_input, "I confirm the deletion");
        assertTrue(center.findViewById(R.id.hw_btn_destroy_account_yes).isEnabled());
        click(center, R.id.hw_btn_destroy_account_yes);
        return center;
    }

    @Test
    public void deleteAccountAfterConfirmationLogsOutAndRefusalShowsAlert() throws Exception {
        // The trash time is changed on the server and init run again with the SDK's own callback,
        // which is the one setUp installed.
        server.initData.getJSONObject("productConfig").put("trashTime", 7);
        QuickGameManager.getInstance().init(game, SDKImpl.getInstance().getCallback());
        await(() -> AppConfigHolder.INSTANCE.getInitData().getProductConfig().getTrashTime() == 7);
        // The account is kept so its trashed flag can be checked after the deletion.
        AccountServer.Account account = loginEmail("del@example.com", "secret1");

        UserCenterActivity center = deleteThroughUserCenter();
        await(() -> gameHeard.contains("logout"));
        assertTrue(account.trashed);
        assertEquals("Your account has been deleted", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfigHolder.INSTANCE.getUserData());
        assertTrue(center.isFinishing());

        // the account waits in the trash: asking again is refused (40082) and shown as an alert
        loginEmail("del@example.com", "secret1");
        deleteThroughUserCenter();
        // the loading dialog is an AlertDialog too: wait for the refusal's
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("this account is already waiting to be deleted", shadowOf(alert).getMessage().toString());
        // A refused deletion must keep the user logged in.
        assertNotNull(AppConfigHolder.INSTANCE.getUserData());
    }

    @Test
    public void deletionPagesComeBackAfterTheCentreIsRecreated() throws Exception {
        loginEmail("keep@example.com", "secret1");
        QuickGameManager.getInstance().enterUserCenter(game);
        ActivityController<UserCenterActivity> center =
                Robolectric.buildActivity(UserCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        opened.add(center);
        click(center.get(), R.id.btn_delete_account);
        // Recreating between pages checks that the first deletion page survives an activity
        // restart.
        center.recreate();
        click(center.get(), R.id.hw_btn_destroy_account_yes);
        assertNotNull(center.get().findViewById(R.id.et_input));
        // After the second restart the flow is back at its first page, so "no" closes it.
        center.recreate();
        // the deletion starts again at its first page, and its buttons answer
        click(center.get(), R.id.hw_btn_destroy_account_no);
        // No fragment left in the content container means the deletion pages are gone; the user
        // stays logged in.
        assertNull(center.get().getSupportFragmentManager().findFragmentById(R.id.qg_uc_content));
        assertNotNull(AppConfigHolder.INSTANCE.getUserData());
    }

    @Test
    public void privacyOptionsStartTickedAndKeepTheChoice() throws Exception {
        loginEmail("dma@example.com", "secret1");
        UserCenterActivity center = openUserCenter();
        click(center, R.id.btn_privacy_options);
        DMAOptionUserCenterActivity options = open(DMAOptionUserCenterActivity.class, shadowOf(center).getNextStartedActivity());
        CheckBox ad = options.findViewById(R.id.cb_option_ad);
        // Both options must start ticked before any choice has been saved.
        assertTrue(ad.isChecked() && options.<CheckBox>findViewById(R.id.cb_option_user_data).isChecked());
        ad.setChecked(false);
        click(options, R.id.btn_continue);

        assertTrue(options.isFinishing());
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(options);
        // The consent map records what the options page passed: ad personalization denied and ad
        // user data granted.
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION));
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA));
        // The last recorded event's bundle carries the same two choices.
        Bundle recorded = firebase.events.get(firebase.events.size() - 1).getValue();
        assertFalse(recorded.getBoolean("ad_personalization"));
        assertTrue(recorded.getBoolean("user_data"));

        // Opened again with no intent, the page must restore the saved choice rather than start
        // ticked.
        DMAOptionUserCenterActivity again = open(DMAOptionUserCenterActivity.class, null);
        assertFalse(again.<CheckBox>findViewById(R.id.cb_option_ad).isChecked());
        assertTrue(again.<CheckBox>findViewById(R.id.cb_option_user_data).isChecked());
    }

    @Test
    public void changePasswordWithViewHandedIn() throws Exception {
        loginEmail("pw@example.com", "oldpass1");
        List<String> view = new ArrayList<>();
        // Each changePassword call answers the view once, so the awaits on sizes 1 and 2 fix the
        // order of the two answers.
        ChangePasswordPresenter presenter = new ChangePasswordPresenter(new ChangePasswordPresenter.ChangePasswordView() {
            public void onPasswordChanged() { view.add("changed"); }
            public void showError(String msg) { view.add(msg); }
        });
        presenter.changePassword("wrongold", "newpass1");
        await(() -> view.size() == 1);
        // The right old password now changes it to newpass1.
        presenter.changePassword("oldpass1", "newpass1");
        await(() -> view.size() == 2);
        assertEquals(List.of("the old password is wrong", "changed"), view);
    }
}

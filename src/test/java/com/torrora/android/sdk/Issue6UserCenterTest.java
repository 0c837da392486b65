package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.account.session.AccountApi;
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
import com.torrora.android.sdk.model.QGUserHolder;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 6: the user centre, binding, email change, deletion, privacy options, password change. */
@RunWith(RobolectricTestRunner.class)
public class Issue6UserCenterTest {
    private AccountServer server;
    private Activity game;
    private final List<String> gameHeard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        AppConfigHolder.INSTANCE.logout();
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        SdkConfig.getInstance().setServerUrl(server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        QuickGameManager.getInstance().init(game, new QuickGameManager.SDKCallback() {
            public void onInitFinished(boolean ok, String msg) { gameHeard.add("init " + ok); }
            public void onLoginFinished(QGUserData user, QGUserHolder holder) { gameHeard.add("login " + holder.getStateCode()); }
            public void onLogout() { gameHeard.add("logout"); }
            public void onGooglePlaySub(String id, String json, boolean sand, boolean ok) {}
        });
        await(() -> gameHeard.contains("init true"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs in an email account the server holds, through AccountApi, as the login screen would. */
    private AccountServer.Account loginEmailAccount(String email, String password) throws Exception {
        AccountServer.Account account = server.byName(email);
        if (account == null) {
            account = server.newAccount(email);
            account.email = email;
            account.passwordMd5 = ConfigHelper.INSTANCE.getMD5Str(password);
        }
        Object[] answer = new Object[1];
        AccountApi.INSTANCE.loginWithPassword(email, password, callback(answer));
        await(() -> answer[0] != null);
        AppConfigHolder.INSTANCE.parseLoginData(((JSONObject) answer[0]).optString("data"), "13");
        return account;
    }

    private static ApiCallback<JSONObject> callback(Object[] answer) {
        return new ApiCallback<JSONObject>() {
            public void onSuccess(JSONObject result) { answer[0] = result; }
            public void onFailed(ApiError error) { answer[0] = error; }
        };
    }

    private UserCenterActivity openUserCenter() throws Exception {
        QuickGameManager.getInstance().enterUserCenter(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        await(() -> AppConfigHolder.INSTANCE.getUserCenterData() != null);
        return center;
    }

    private static String row(Activity center, String openType) {
        View row = center.<LinearLayout>findViewById(R.id.ll_bind_list).findViewWithTag(openType);
        return row == null ? null : ((TextView) row).getText().toString();
    }

    @Test
    public void userCenterShowsAccountAndBindStates() throws Exception {
        Object[] answer = new Object[1];
        AccountApi.client.request("6", "fb-token", "fb-42", "Fb Player", "", callback(answer));
        await(() -> answer[0] != null);
        AppConfigHolder.INSTANCE.parseLoginData(((JSONObject) answer[0]).optString("data"), "6");

        UserCenterActivity center = openUserCenter();
        String uid = AppConfigHolder.INSTANCE.getUserData().getUid();
        assertEquals("Account: 6_fb-42", center.<TextView>findViewById(R.id.tv_user_name).getText().toString());
        assertEquals("UID: " + uid, center.<TextView>findViewById(R.id.tv_uid).getText().toString());
        // init offers guest, Facebook, Google and email: one row per bindable one
        assertEquals(3, center.<LinearLayout>findViewById(R.id.ll_bind_list).getChildCount());
        assertEquals("Facebook: Bound", row(center, "6"));
        assertEquals("Google: Not bound", row(center, "8"));
        assertEquals("Email: Not bound", row(center, "13"));
    }

    private UserCenterActivity deleteThroughUserCenter() throws Exception {
        UserCenterActivity center = openUserCenter();
        center.findViewById(R.id.btn_delete_account).performClick();
        center.findViewById(R.id.hw_btn_destroy_account_yes).performClick();
        // trashTime > 0: the page hides and the trash-time dialog asks again
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("7 days"));
        dialog.findViewById(R.id.hw_btn_destroy_account_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Button yes = center.findViewById(R.id.hw_btn_destroy_account_yes);
        EditText input = center.findViewById(R.id.et_input);
        assertFalse(yes.isEnabled());
        input.setText("I confirm the deletion ");
        assertFalse(yes.isEnabled());
        input.setText("I confirm the deletion");
        assertTrue(yes.isEnabled());
        yes.performClick();
        return center;
    }

    @Test
    public void deleteAccountAfterConfirmationLogsOutAndRefusalShowsAlert() throws Exception {
        server.initData.getJSONObject("productConfig").put("trashTime", 7);
        gameHeard.clear();
        QuickGameManager.getInstance().init(game, SDKImpl.getInstance().getCallback());
        await(() -> AppConfigHolder.INSTANCE.getInitData().getProductConfig().getTrashTime() == 7);
        AccountServer.Account account = loginEmailAccount("del@example.com", "secret1");

        UserCenterActivity center = deleteThroughUserCenter();
        await(() -> gameHeard.contains("logout"));
        assertTrue(account.trashed);
        assertEquals("Your account has been deleted", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfigHolder.INSTANCE.getUserData());
        assertTrue(center.isFinishing());

        // the account waits in the trash: asking again is refused with 40082, shown as an alert
        loginEmailAccount("del@example.com", "secret1");
        deleteThroughUserCenter();
        await(() -> AlertDialogs.latestMessage() != null);
        assertEquals("this account is already waiting to be deleted", AlertDialogs.latestMessage());
        assertNotNull(AppConfigHolder.INSTANCE.getUserData());
    }

    @Test
    public void privacyOptionsStartTickedAndKeepTheChoice() throws Exception {
        loginEmailAccount("dma@example.com", "secret1");
        UserCenterActivity center = openUserCenter();
        center.findViewById(R.id.btn_privacy_options).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        DMAOptionUserCenterActivity options = Robolectric.buildActivity(DMAOptionUserCenterActivity.class, intent).setup().get();
        CheckBox ad = options.findViewById(R.id.cb_option_ad);
        CheckBox data = options.findViewById(R.id.cb_option_user_data);
        assertTrue(ad.isChecked() && data.isChecked());
        ad.setChecked(false);
        options.findViewById(R.id.btn_continue).performClick();

        assertTrue(options.isFinishing());
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(options);
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION));
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA));
        android.os.Bundle recorded = firebase.events.get(firebase.events.size() - 1).getValue();
        assertFalse(recorded.getBoolean("ad_personalization"));
        assertTrue(recorded.getBoolean("user_data"));

        DMAOptionUserCenterActivity again = Robolectric.buildActivity(DMAOptionUserCenterActivity.class).setup().get();
        assertFalse(again.<CheckBox>findViewById(R.id.cb_option_ad).isChecked());
        assertTrue(again.<CheckBox>findViewById(R.id.cb_option_user_data).isChecked());
    }

    @Test
    public void changePasswordWithViewHandedIn() throws Exception {
        loginEmailAccount("pw@example.com", "oldpass1");
        List<String> view = new ArrayList<>();
        ChangePasswordPresenter presenter = new ChangePasswordPresenter(new ChangePasswordPresenter.ChangePasswordView() {
            public void onPasswordChanged() { view.add("changed"); }
            public void showError(String msg) { view.add(msg); }
        });
        presenter.changePassword("wrongold", "newpass1");
        await(() -> !view.isEmpty());
        assertEquals("the old password is wrong", view.remove(0));

        presenter.changePassword("oldpass1", "newpass1");
        await(() -> !view.isEmpty());
        assertEquals("changed", view.get(0));

        Object[] answer = new Object[1];
        AccountApi.INSTANCE.loginWithPassword("pw@example.com", "oldpass1", callback(answer));
        await(() -> answer[0] != null);
        assertEquals(40001, ((ApiError) answer[0]).getCode());
        answer[0] = null;
        AccountApi.INSTANCE.loginWithPassword("pw@example.com", "newpass1", callback(answer));
        await(() -> answer[0] != null);
        assertTrue(answer[0] instanceof JSONObject);
    }

    /** Plays the provider's sign-in screen the page opened for result and hands its answer back. */
    private static void answerProvider(Activity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ProviderActivity provider = Robolectric.buildActivity(ProviderActivity.class, request.intent).setup().get();
        shadowOf(host).receiveResult(request.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    }

    @Test
    public void bindProviderFromUserCenter() throws Exception {
        AccountServer.Account other = server.newAccount("other");
        other.binds.put("6", new String[]{SignInStub.userId("taken"), "Taken"});
        loginEmailAccount("bind@example.com", "secret1");
        UserCenterActivity center = openUserCenter();

        // a Facebook account bound to another user: the server's message, the row stays unbound
        SignInStub.answerToken("taken");
        center.findViewById(R.id.ll_bind_list).findViewWithTag("6").performClick();
        answerProvider(center);
        await(() -> "this account is already bound to another user".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Facebook: Not bound", row(center, "6"));

        SignInStub.answerToken("fresh");
        center.findViewById(R.id.ll_bind_list).findViewWithTag("6").performClick();
        answerProvider(center);
        await(() -> "Facebook: Bound".equals(row(center, "6")));
        assertTrue(AppConfigHolder.INSTANCE.toQGUserBindInfo().isBindFacebook());
        assertEquals(SignInStub.userId("fresh"), server.byName("bind@example.com").binds.get("6")[0]);
    }

    @Test
    public void changeEmailInTwoSteps() throws Exception {
        loginEmailAccount("old@example.com", "secret1");
        UserCenterActivity center = openUserCenter();
        center.findViewById(R.id.ll_bind_list).findViewWithTag("13").performClick();
        EmailBindChangeActivity change = Robolectric.buildActivity(EmailBindChangeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("old@example.com", change.<TextView>findViewById(R.id.tv_old_phone).getText().toString());

        // step 1: a type 3 code to the current email; a wrong one shows the error
        change.findViewById(R.id.btn_send_code).performClick();
        await(() -> server.lastCode("old@example.com") != null);
        EditText code = change.findViewById(R.id.et_code);
        code.setText("000001");
        change.findViewById(R.id.btn_submit).performClick();
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(server.lastCode("old@example.com"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the button's debounce
        change.findViewById(R.id.btn_submit).performClick();
        await(() -> change.findViewById(R.id.et_email) != null);

        // step 2: a type 2 code to the new email, then the rebind
        change.<EditText>findViewById(R.id.et_email).setText("new@example.com");
        change.findViewById(R.id.btn_send_code).performClick();
        await(() -> server.lastCode("new@example.com") != null);
        change.<EditText>findViewById(R.id.et_code).setText(server.lastCode("new@example.com"));
        change.findViewById(R.id.btn_submit).performClick();
        await(change::isFinishing);

        assertEquals("new@example.com", AppConfigHolder.INSTANCE.toQGUserBindInfo().emailAccountName);
        UserCenterActivity again = openUserCenter();
        assertEquals("Email: new@example.com", again.<TextView>findViewById(R.id.tv_email).getText().toString());
        assertEquals("new@example.com", server.byName("new@example.com").email);
    }


    /** The message of the alert dialog shown last, or null. */
    private static final class AlertDialogs {
        static String latestMessage() {
            AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
        }
    }
}

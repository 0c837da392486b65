/*
 * Tests the consent screens, the notice page, the UMP consent request, partner SDK start-up and
 * TikTok sharing against a local AccountServer. setUp points SdkConfig at the server, clears
 * ConfigHelper's cached settings so they are read again, and builds a plain game activity.
 * setting() edits that cached JSON, so a later init sees the added keys. The tests reset and then
 * read fields on the partner classes (formsShown, lastRequest, started, initConfig, config,
 * devKey, initArgs) to see what init handed them. Screens are built with open(), which idles the
 * main looper so fragments and lists are laid out before the assertions.
 */
package com.torrora.android.sdk;

import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.account.session.AppConfigHolder;
import com.account.session.ConfigHelper;
import com.account.session.SdkConfig;
import com.account.session.TikTokShare;
import com.account.stub.AccountServer;
import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.gamesdk.support.PreferenceHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrora.android.sdk.activity.NoticeActivity;
import com.torrora.android.sdk.activity.WebActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.dma.DMAOptionUI2Activity;
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity;
import com.torrora.android.sdk.model.QGUserHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import net.aihelp.init.AIHelpSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Consent (DMA) screens, notices, the consent form, partner SDK start-up, TikTok sharing. */
@RunWith(RobolectricTestRunner.class)
public class ConsentNoticePartnersTest {
    /**
     * Started on port 0 for each test and stopped in tearDown; tests edit its initData before
     * calling init.
     */
    private AccountServer server;
    private Activity game;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        app = RuntimeEnvironment.getApplication();
        SDKImpl.getInstance().init(app);
        SdkConfig.getInstance().setServerUrl(server.url());
        ReflectionHelpers.setStaticField(ConfigHelper.class, "settings", null); // re-read the assets settings
        // The plain activity that init, the notice start and the share calls use as the game
        // screen.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that the DMA test's wait for a non-null agreement passes only once it is
        // loaded again during this test.
        AppConfigHolder.INSTANCE.setAgreement(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One settings line value, as if gs_config.json had it. */
    private void setting(String key, Object value) throws Exception {
        // The read makes ConfigHelper load and cache its settings; the cached object is then
        // fetched by reflection and the value is put into it. Without the read, the field would
        // still be the null that setUp left.
        ConfigHelper.getString(app, key);
        ((JSONObject) ReflectionHelpers.getStaticField(ConfigHelper.class, "settings")).put(key, value);
    }

    private void initSdk() throws Exception {
        // Each call runs a full QuickGameManager.init and waits until it reports success; a failed
        // init leaves the flag false and the wait is not satisfied.
        boolean[] done = new boolean[1];
        QuickGameManager.getInstance().init(game, new QuickGameManager.SDKCallback() {
            @Override public void onInitFinished(boolean ok, String msg) { done[0] = ok; }
            @Override public void onLoginFinished(QGUserData u, QGUserHolder h) { }
            @Override public void onLogout() { }
            @Override public void onGooglePlaySub(String id, String json, boolean sand, boolean ok) { }
        });
        LooperWait.await(() -> done[0]);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the idle then runs the queued fragment work.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CheckBox rowBox(FragmentActivity activity, int fragment) {
        // The index selects the fragment: 0 is the categories tab and 1 the services tab, as the
        // config test uses them. Only the checkbox of the first list row is returned.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(fragment);
        ListView list = f.requireView().findViewById(R.id.lv_option);
        return list.getChildAt(0).findViewById(R.id.cb_option);
    }

    private FirebaseAnalytics.ConsentStatus firebaseConsent() {
        // Reads the AD_USER_DATA entry of the consent map on the FirebaseAnalytics instance, which
        // the DMA screens set.
        return FirebaseAnalytics.getInstance(app).consent.get(AD_USER_DATA);
    }

    /** The DMA prompt and its config screen. */
    @Test
    public void dmaPromptAndConfigScreen() throws Exception {
        // btn_1 accepts. Consent becomes granted and 1 is stored under firebase in SDK_DMA_OPTION;
        // the -1 default would show that nothing was stored.
        DMAOptionUI2Activity prompt = open(DMAOptionUI2Activity.class, null);
        prompt.findViewById(R.id.btn_1).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(GRANTED, firebaseConsent());
        assertEquals(1, PreferenceHelper.getInt(app, "SDK_DMA_OPTION", "firebase", -1));

        prompt = open(DMAOptionUI2Activity.class, null);
        // Back counts as refusal: consent is denied and 0 is stored.
        prompt.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(prompt.isFinishing());
        assertEquals(DENIED, firebaseConsent());
        assertEquals(0, PreferenceHelper.getInt(app, "SDK_DMA_OPTION", "firebase", -1));

        prompt = open(DMAOptionUI2Activity.class, null);
        // btn_2 opens the detailed config screen; its intent is reused below to open that screen
        // twice.
        prompt.findViewById(R.id.btn_2).performClick();
        Intent more = shadowOf(prompt).getNextStartedActivity();
        assertEquals(DMAOptionUI2ConfigActivity.class.getName(), more.getComponent().getClassName());

        // starts from the stored "disabled"; enable ticks the rows of both tabs; accept sends it
        DMAOptionUI2ConfigActivity config = open(DMAOptionUI2ConfigActivity.class, more);
        assertFalse(rowBox(config, 0).isChecked());
        // The services list exists only once its tab has been switched in, hence the idle before
        // reading it.
        config.findViewById(R.id.tv_services).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rowBox(config, 1).isChecked());
        // The enable button is pressed while the categories tab is showing; services is opened
        // afterwards to check its row as well.
        config.findViewById(R.id.tv_catagories).performClick();
        config.findViewById(R.id.btn_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowBox(config, 0).isChecked());
        config.findViewById(R.id.tv_services).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowBox(config, 1).isChecked());
        // btn_3 is checked without idling, so the consent is already applied when the click
        // returns.
        config.findViewById(R.id.btn_3).performClick();
        assertEquals(GRANTED, firebaseConsent());

        // reopened: ticked; disable unticks; accept sends false
        config = open(DMAOptionUI2ConfigActivity.class, more);
        // The acceptance above was stored, so the reopened screen starts ticked.
        assertTrue(rowBox(config, 0).isChecked());
        config.findViewById(R.id.btn_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rowBox(config, 0).isChecked());
        config.findViewById(R.id.btn_3).performClick();
        assertEquals(DENIED, firebaseConsent());

        // the links open WebActivity with what the server's agreement holds
        LooperWait.await(() -> AppConfigHolder.INSTANCE.getAgreement() != null);
        // Each link starts WebActivity with the matching text in EXTRA_CONTENT. The two starts are
        // read in order, privacy first and then the agreement.
        config.findViewById(R.id.tv_privacy).performClick();
        Intent web = shadowOf(config).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Privacy policy: we keep your account data.", web.getStringExtra(WebActivity.EXTRA_CONTENT));
        config.findViewById(R.id.tv_agreement).performClick();
        assertEquals("Terms of service: play fair.",
                shadowOf(config).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_CONTENT));

        // the category row has a detail: the arrow unfolds and folds it; the service row has none
        View row = ((ListView) config.getSupportFragmentManager().getFragments().get(0).requireView()
                .findViewById(R.id.lv_option)).getChildAt(0);
        // The folded detail of the first category row; its text here is a numbered list with
        // Firebase as entry 1.
        TextView detail = row.findViewById(R.id.tv_desc2);
        row.findViewById(R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("1. Firebase", detail.getText().toString());
        row.findViewById(R.id.iv_more).performClick();
        assertEquals(View.GONE, detail.getVisibility());
        config.findViewById(R.id.tv_services).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row view is reached as the parent of its checkbox.
        View serviceRow = (View) rowBox(config, 1).getParent();
        // A row with no detail hides the arrow completely (GONE, not INVISIBLE).
        assertEquals(View.GONE, serviceRow.findViewById(R.id.iv_more).getVisibility());
    }

    /** Notices from the init data, one tab each. */
    @Test
    public void noticeTabsFromInitData() throws Exception {
        // Two consent items; the first title has spaces around it, which the tab label drops.
        server.initData.put("consentItems", new JSONArray()
                .put(new JSONObject().put("title", " Terms ").put("content", "<p>terms</p>"))
                .put(new JSONObject().put("title", "Privacy").put("content", "<p>privacy</p>")));
        initSdk();
        // start only records an intent on the game screen; the notice screen is then built from
        // that intent.
        NoticeActivity.start(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        NoticeActivity notice = open(NoticeActivity.class, intent);
        RadioGroup tabs = notice.findViewById(R.id.ll_type);
        WebView web = notice.findViewById(R.id.noticeWebview);
        // One radio button per item; the first is checked and its content loaded on open.
        assertEquals(2, tabs.getChildCount());
        RadioButton first = (RadioButton) tabs.getChildAt(0);
        assertEquals("Terms", first.getText().toString());
        assertTrue(first.isChecked());
        // The content is HTML passed through loadDataWithBaseURL and is compared as the raw data
        // string.
        assertEquals("<p>terms</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Clicking the second tab unchecks the first and loads the second tab's content.
        tabs.getChildAt(1).performClick();
        assertFalse(first.isChecked());
        assertEquals("<p>privacy</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        // With an empty list, reopening with the same intent gives no tabs and loads nothing, so
        // the items are read from AppConfigHolder when the screen is created.
        AppConfigHolder.INSTANCE.setConsentItems(Collections.emptyList());
        notice = open(NoticeActivity.class, intent);
        assertEquals(0, ((RadioGroup) notice.findViewById(R.id.ll_type)).getChildCount());
        assertNull(shadowOf((WebView) notice.findViewById(R.id.noticeWebview)).getLastLoadDataWithBaseURL());
    }

    /** Init asks UMP for consent info; in test mode as EEA with the test device, and the form shows. */
    @Test
    public void consentFormWithUmpTestSettings() throws Exception {
        // formsShown is a running count, so the test compares it with its value at the start.
        int shown = UserMessagingPlatform.formsShown;
        initSdk();
        // Without the test settings, the consent request carries no debug settings.
        assertNull(ConsentInformation.lastRequest.debugSettings);
        assertEquals(shown, UserMessagingPlatform.formsShown); // outside the EEA: no form

        // These two keys, added to the cached settings, switch on test mode for the next init.
        setting("UMP_Test", true);
        setting("UMP_TestDeviceHashedId", "HASHED-DEVICE-1");
        initSdk();
        ConsentDebugSettings debug = ConsentInformation.lastRequest.debugSettings;
        assertEquals(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA, debug.debugGeography);
        assertEquals(Collections.singletonList("HASHED-DEVICE-1"), debug.testDeviceHashedIds);
        // Only the test-mode init added a form, one more than at the start.
        assertEquals(shown + 1, UserMessagingPlatform.formsShown);
    }

    /** Each partner SDK starts at init only when its setting is there. */
    @Test
    public void partnerSdksStartWhereSettingsAllow() throws Exception {
        // Each partner's marker is reset first, because it lives in static or singleton state that
        // other tests may have set.
        MobileAds.started = false;
        AppLovinSdk.getInstance(app).initConfig = null;
        Adjust.config = null;
        AppsFlyerLib.getInstance().devKey = null;
        AIHelpSupport.initArgs = null;
        setting("applovin.sdk.key", "AL-KEY"); // key without Applovin_Enable
        // The AppLovin key alone and init data without evtTool start none of the partners.
        initSdk();
        assertFalse(MobileAds.started);
        assertNull(AppLovinSdk.getInstance(app).initConfig);
        assertNull(Adjust.config);
        assertNull(AppsFlyerLib.getInstance().devKey);
        assertNull(AIHelpSupport.initArgs);

        // The ads application id is supplied as manifest meta-data through the package info that
        // Robolectric holds.
        Bundle meta = new Bundle();
        meta.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Applovin_Enable together with the key set earlier turns AppLovin on.
        setting("Applovin_Enable", true);
        // evtTool holds one object per partner; the production flags differ, so both settings of
        // that flag are exercised.
        server.initData.getJSONObject("productConfig").put("evtTool", new JSONObject()
                .put("adjustConfig", new JSONObject().put("appToken", "adj-token").put("production", false))
                .put("afConfig", new JSONObject().put("devKey", "af-key").put("production", true))
                .put("aihelpConfig", new JSONObject().put("appkey", "ai-key").put("appid", "ai-id").put("domain", "ai.example")));
        initSdk();
        assertTrue(MobileAds.started);
        assertEquals("AL-KEY", AppLovinSdk.getInstance(app).initConfig.sdkKey);
        assertEquals("adj-token", Adjust.config.appToken);
        // production false gives Adjust the sandbox environment.
        assertEquals("sandbox", Adjust.config.environment);
        assertEquals("af-key", AppsFlyerLib.getInstance().devKey);
        // AppsFlyer with production true leaves debug logging off, and the SDK is also started.
        assertFalse(AppsFlyerLib.getInstance().debugLog);
        assertTrue(AppsFlyerLib.getInstance().started);
        // AIHelp receives key, domain and id in that order, not in the order the JSON lists them.
        assertEquals(Arrays.asList("ai-key", "ai.example", "ai-id"), Arrays.asList(AIHelpSupport.initArgs));
    }

    private static File file(File dir, String name) throws Exception {
        // Writes one byte so the file exists and is not empty.
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(1); }
        return f;
    }

    /** Images, one image and a video go to TikTok as provider URIs; an outside file toasts. */
    @Test
    public void tikTokShareSendsProviderUris() throws Exception {
        // One file in each of three app directories: files, cache and external files.
        File a = file(game.getFilesDir(), "a.png");
        File b = file(game.getCacheDir(), "b.png");
        File v = file(game.getExternalFilesDir(null), "c.mp4");

        // Several images go as one ACTION_SEND_MULTIPLE intent to a fixed package, with read
        // permission granted on the URIs.
        TikTokShare.INSTANCE.shareImages(game, Arrays.asList(a.getPath(), b.getPath()));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.ss.android.ugc.trill", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Each path becomes a URI on the qgFileProvider authority, with its directory mapped to
        // qg_files, qg_cache or qg_external_files.
        assertEquals(Arrays.asList(
                Uri.parse("content://com.torrora.android.sdk.qgFileProvider/qg_files/a.png"),
                Uri.parse("content://com.torrora.android.sdk.qgFileProvider/qg_cache/b.png")), uris);

        // A single image uses ACTION_SEND with one stream extra, the same URI as in the list.
        TikTokShare.INSTANCE.shareImage(game, a.getPath());
        sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(uris.get(0), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A video uses the video type, and the external files directory maps to qg_external_files.
        TikTokShare.INSTANCE.shareVideo(game, v.getPath());
        sent = shadowOf(game).getNextStartedActivity();
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.parse("content://com.torrora.android.sdk.qgFileProvider/qg_external_files/c.mp4"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A temp-directory file lies outside those three directories; no intent is started, and an
        // error toast reports the failure.
        File outside = file(new File(System.getProperty("java.io.tmpdir")), "outside.mp4");
        TikTokShare.INSTANCE.shareVideo(game, outside.getPath());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error sharing to TikTok:"));
    }
}

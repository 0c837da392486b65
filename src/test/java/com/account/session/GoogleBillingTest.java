/*
 * Tests the Google billing helpers against a billing service that the test controls (catalogue,
 * availability, owned purchases), PlayBuyer, which pays or cancels, and AccountServer, which
 * records uploaded payments keyed by productOrderId. setUp resets the service, turns Google
 * billing on and KRW mode off, clears the public key and builds a game activity. init runs
 * QuickGameManager.init and waits for its callback. Each test then checks which payments reached
 * the server and which purchases are still owned.
 */
package com.account.session;

import static com.torrora.android.sdk.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.account.stub.AccountServer;
import com.account.stub.PlayBillingService;
import com.account.stub.PlayBuyer;
import com.android.billingclient.api.ProductDetails;
import com.gamesdk.support.PreferenceHelper;
import com.google.gson.Gson;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity;
import com.unity3d.player.QuickGameSDKCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Google Play billing over the Play Billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private AccountServer server;
    private SdkConfig config;
    private Activity game;
    /**
     * Billing pages started in a test are kept here and destroyed in tearDown, so none outlive the
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        config = SdkConfig.getInstance();
        config.setServerUrl(server.url());
        config.setGoogleBillingEnabled(true);
        config.setKRW(false);
        PlayBillingService.reset();
        // Clears any public key an earlier test left.
        PayUploader.INSTANCE.setPublicKey(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.destroy();
        server.stop();
    }

    private void init() throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read.
        boolean[] done = new boolean[1];
        QuickGameManager.getInstance().init(game, new QuickGameSDKCallback() {
            @Override public void onInitFinished(boolean ok, String msg) { done[0] = true; }
        });
        // Waits for the callback whatever ok says, so a failed init also ends the wait.
        await(() -> done[0]);
    }

    /** Opens the billing page as the game does and lets it reach Play's purchase screen. */
    private Activity openBillingPage() {
        GoogleBillingHelper.INSTANCE.openBillingPage(game);
        // openBillingPage only starts an activity from the game, so the test builds the page from
        // the started Intent and sets it up itself.
        screens.add(Robolectric.buildActivity(GoogleBillingV5Activity.class, shadowOf(game).getNextStartedActivity()).setup());
        // Runs queued main-looper work, so the page reaches the purchase screen before the test
        // pays or cancels.
        shadowOf(Looper.getMainLooper()).idle();
        return (Activity) screens.get(screens.size() - 1).get();
    }

    private static List<String> ids(List<?> details) {
        List<String> ids = new ArrayList<>();
        // The ids keep the order of each returned list, which the first test compares with the
        // order asked.
        for (Object d : details) ids.add(((ProductDetails) d).getProductId());
        return ids;
    }

    /** An order the SDK started for a Google purchase, keyed by the purchase's profile id. */
    private static OrderCache.Order order(String orderId, String productOrderId) {
        OrderCache.Order order = new OrderCache.Order();
        order.orderId = orderId;
        order.productOrderId = productOrderId;
        order.goodsId = "gem_100";
        order.orderSubject = "100 gems";
        order.doubleAmount = 0.99;
        order.suggestCurrency = "USD";
        // The order holds both a suggested price (0.99 USD) and a Google price (1400 KRW). Tests
        // with KRW off expect the first in the upload, and tests with KRW on expect the second.
        order.googlePrice = 1400;
        order.googleCurrency = "KRW";
        return order;
    }

    private static void cacheOrder(String orderId, String productOrderId) {
        OrderCache.getInstance().saveOrder(order(orderId, productOrderId));
    }

    private static void queryAll(List<String> asked, List<List<?>> answers) {
        // All three query forms get the same ids, and each reply is added to answers, so three
        // answers mean every form replied.
        GoogleBillingHelper.INSTANCE.querySkuDetails(asked, answers::add);
        GoogleBillingHelper.INSTANCE.querySkuDetailsV5(asked, answers::add);
        GoogleBillingHelper.INSTANCE.queryProductDetailsV5(asked, answers::add);
    }

    private static String token(String purchaseJson) throws Exception {
        return new JSONObject(purchaseJson).getString("purchaseToken");
    }

    @Test
    public void productQueriesAnswerTheCatalogueEmptyWhenUnreachableAndNothingWhenOff() throws Exception {
        PlayBillingService.setCatalogue(new ProductDetails("gem_100", 990000, "USD"),
                new ProductDetails("gem_500", 4990000, "USD"), new ProductDetails("vip", 9990000, "USD"));
        List<String> asked = Arrays.asList("gem_500", "gem_100", "unknown");
        List<List<?>> answers = new ArrayList<>();
        queryAll(asked, answers);
        await(() -> answers.size() == 3);
        // Ids follow the order asked, gem_500 then gem_100. "unknown" is not in the catalogue and
        // vip was not asked for, so neither appears.
        for (List<?> answer : answers) assertEquals(Arrays.asList("gem_500", "gem_100"), ids(answer));

        answers.clear();
        PlayBillingService.setAvailable(false);
        queryAll(asked, answers);
        await(() -> answers.size() == 3);
        // With the service unavailable, each form still answers, with an empty list.
        for (List<?> answer : answers) assertTrue(answer.isEmpty());

        answers.clear();
        PlayBillingService.setAvailable(true);
        config.setGoogleBillingEnabled(false);
        queryAll(asked, answers);
        // With billing off, no form answers. Idling the looper first gives any queued reply a
        // chance to arrive before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aPaidPurchaseLeftFromBeforeARestartIsCreditedAtTheNextInitAnUnpaidOneWaits() throws Exception {
        // What the earlier process left: its order in the store and the paid purchase not yet consumed.
        PreferenceHelper.put(game, "QG_Purchase", "latest_order", new Gson().toJson(order("qk-1", "po-1")));
        // The paid purchase belongs to qk-1, whose order is saved under latest_order. The qk-0
        // purchase has no saved order and stays unpaid.
        String token = token(PlayBillingService.addPurchase("gem_100", "qk-1"));
        PlayBuyer.setPaid(token);
        String unpaid = token(PlayBillingService.addPurchase("gem_100", "qk-0"));
        init();
        // Init alone must upload po-1 and consume its purchase, while the unpaid purchase stays
        // owned.
        await(() -> server.payments.containsKey("po-1"));
        assertFalse(PlayBillingService.isOwned(token));
        assertTrue(PlayBillingService.isOwned(unpaid));
        Map<String, String> paid = server.payments.get("po-1");
        assertEquals("qk-1", paid.get("orderId"));
        // With KRW off, the upload carries the order's suggested price, 0.99 USD, rather than the
        // Google price.
        assertEquals("0.99", paid.get("amount"));
        assertEquals("USD", paid.get("currency"));
    }

    @Test
    public void consumeOrderConsumesUploadsAndRemovesOrMarksTheOrderFinished() throws Exception {
        // With KRW on, the qk-2 upload should carry googlePrice 1400 as "1400.0" KRW.
        config.setKRW(true);
        init();
        cacheOrder("qk-2", "po-2");
        String json = PlayBillingService.addPurchase("gem_100", "qk-2");
        PlayBuyer.setPaid(token(json));
        GooglePurchaseHelper.INSTANCE.savePurchase("qk-2", json);
        GooglePurchaseHelper.INSTANCE.consumeOrder("qk-2");
        await(() -> server.payments.containsKey("po-2"));
        assertFalse(PlayBillingService.isOwned(token(json)));
        assertEquals("1400.0", server.payments.get("po-2").get("amount"));
        assertEquals("KRW", server.payments.get("po-2").get("currency"));
        // After a successful consume, the saved purchase reads back as the default "", the order
        // is removed from OrderCache, and the order is not marked finished.
        assertEquals("", PreferenceHelper.getString(game, "QG_Purchase", "qk-2", ""));
        assertNull(OrderCache.getInstance().getOrder("qk-2"));
        assertFalse(GooglePurchaseHelper.INSTANCE.isOrderFinished("qk-2"));

        GooglePurchaseHelper.INSTANCE.consumeOrder("qk-none");
        // An order with no saved purchase is marked finished at once, with no waiting.
        assertTrue("no saved purchase", GooglePurchaseHelper.INSTANCE.isOrderFinished("qk-none"));

        String unpaid = PlayBillingService.addPurchase("gem_100", "qk-3");
        GooglePurchaseHelper.INSTANCE.savePurchase("qk-3", unpaid);
        GooglePurchaseHelper.INSTANCE.consumeOrder("qk-3");
        // Consuming the unpaid purchase fails: the order is still marked finished, and the
        // purchase stays owned.
        await(() -> GooglePurchaseHelper.INSTANCE.isOrderFinished("qk-3"));
        assertTrue("consuming failed", PlayBillingService.isOwned(token(unpaid)));
    }

    @Test
    public void aPaidPurchaseOnTheBillingPageIsUploadedOnceACancelUploadsNothing() throws Exception {
        config.setKRW(true);
        // Prices are in millionths, so 1500000000 is 1500 KRW, which the upload carries as
        // "1500.0".
        PlayBillingService.setCatalogue(new ProductDetails("gem_100", 1500000000L, "KRW"));
        init();
        cacheOrder("qk-4", "po-4");
        Activity page = openBillingPage();
        PlayBuyer.pay();
        await(() -> server.payments.containsKey("po-4"));
        // The page finishes itself once the paid purchase has been uploaded.
        assertTrue(page.isFinishing());
        // KRW mode uploads the Play price the page filled in.
        assertEquals("1500.0", server.payments.get("po-4").get("amount"));

        cacheOrder("qk-5", "po-5");
        page = openBillingPage();
        PlayBuyer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // The cancel closed the page without an upload, so the po-4 payment is still the only one.
        assertEquals(1, server.payments.size());
    }
}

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
import com.android.billingclient.api.ProductDetails;
import com.gamesdk.support.PreferenceHelper;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.pay.google.activity.GoogleBillingV5Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Google Play billing over the Play Billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private AccountServer server;
    private SdkConfig config;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication());
        config = SdkConfig.getInstance();
        config.setServerUrl(server.url());
        config.setGoogleBillingEnabled(true);
        config.setKRW(false);
        PlayBillingService.reset();
        PayUploader.INSTANCE.setPublicKey(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> ids(List<?> details) {
        List<String> ids = new ArrayList<>();
        for (Object d : details) ids.add(((ProductDetails) d).getProductId());
        return ids;
    }

    /** An order the SDK started for a Google purchase, keyed by the purchase's profile id. */
    private static void cacheOrder(String orderId, String productOrderId) {
        OrderCache.Order order = new OrderCache.Order();
        order.orderId = orderId;
        order.productOrderId = productOrderId;
        order.goodsId = "gem_100";
        order.orderSubject = "100 gems";
        order.doubleAmount = 0.99;
        order.suggestCurrency = "USD";
        order.googlePrice = 1400;
        order.googleCurrency = "KRW";
        OrderCache.getInstance().saveOrder(order);
    }

    private static void queryAll(List<String> asked, List<List<?>> answers) {
        GoogleBillingHelper.INSTANCE.querySkuDetails(asked, answers::add);
        GoogleBillingHelper.INSTANCE.querySkuDetailsV5(asked, answers::add);
        GoogleBillingHelper.INSTANCE.queryProductDetailsV5(asked, answers::add);
    }

    private static String token(String purchaseJson) throws Exception {
        return new JSONObject(purchaseJson).getString("purchaseToken");
    }

    @Test
    public void productQueriesAnswerTheCatalogueEmptyWhenUnreachableAndNothingWhenOff() throws Exception {
        PlayBillingService.setCatalogue(new ProductDetails("gem_100", "100 gems", 990000, "USD"),
                new ProductDetails("gem_500", "500 gems", 4990000, "USD"), new ProductDetails("vip", "VIP", 9990000, "USD"));
        List<String> asked = Arrays.asList("gem_500", "gem_100", "unknown");
        List<List<?>> answers = new ArrayList<>();
        queryAll(asked, answers);
        await(() -> answers.size() == 3);
        for (List<?> answer : answers) assertEquals(Arrays.asList("gem_500", "gem_100"), ids(answer));

        answers.clear();
        PlayBillingService.setAvailable(false);
        queryAll(asked, answers);
        await(() -> answers.size() == 3);
        for (List<?> answer : answers) assertTrue(answer.isEmpty());

        answers.clear();
        PlayBillingService.setAvailable(true);
        config.setGoogleBillingEnabled(false);
        queryAll(asked, answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void initializeConsumesOnlyPaidPendingPurchasesAndUploadsThem() throws Exception {
        cacheOrder("qk-1", "po-1");
        String token = token(PlayBillingService.addPurchase("gem_100", "qk-1"));
        GoogleBillingHelper.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an unpaid purchase is left alone", PlayBillingService.isOwned(token));

        PlayBillingService.setPaid(token);
        GoogleBillingHelper.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        await(() -> server.payments.containsKey("po-1"));
        assertFalse(PlayBillingService.isOwned(token));
        Map<String, String> paid = server.payments.get("po-1");
        assertEquals("qk-1", paid.get("orderId"));
        assertEquals("0.99", paid.get("amount"));
        assertEquals("USD", paid.get("currency"));
        assertNull(OrderCache.getInstance().getOrder("qk-1"));
    }

    @Test
    public void consumeOrderConsumesUploadsAndRemovesOrMarksTheOrderFinished() throws Exception {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        config.setKRW(true);
        cacheOrder("qk-2", "po-2");
        String json = PlayBillingService.addPurchase("gem_100", "qk-2");
        PlayBillingService.setPaid(token(json));
        GooglePurchaseHelper.INSTANCE.savePurchase("qk-2", json);
        // The key comes back from the store when none is in memory.
        PreferenceHelper.put(ctx, "QG_Purchase", "public_key", "play-public-key");
        GooglePurchaseHelper.INSTANCE.consumeOrder("qk-2");
        await(() -> server.payments.containsKey("po-2"));
        assertFalse(PlayBillingService.isOwned(token(json)));
        assertEquals("1400.0", server.payments.get("po-2").get("amount"));
        assertEquals("KRW", server.payments.get("po-2").get("currency"));
        assertEquals("", PreferenceHelper.getString(ctx, "QG_Purchase", "qk-2", ""));
        assertNull(OrderCache.getInstance().getOrder("qk-2"));
        assertFalse(GooglePurchaseHelper.INSTANCE.isOrderFinished("qk-2"));

        GooglePurchaseHelper.INSTANCE.consumeOrder("qk-none");
        assertTrue("no saved purchase", GooglePurchaseHelper.INSTANCE.isOrderFinished("qk-none"));

        String unpaid = PlayBillingService.addPurchase("gem_100", "qk-3");
        GooglePurchaseHelper.INSTANCE.savePurchase("qk-3", unpaid);
        GooglePurchaseHelper.INSTANCE.consumeOrder("qk-3");
        await(() -> GooglePurchaseHelper.INSTANCE.isOrderFinished("qk-3"));
        assertTrue("consuming failed", PlayBillingService.isOwned(token(unpaid)));
    }

    @Test
    public void billingPageOpensWhenOnToastsWhenOffAndConnectBillingLaunchesOnce() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleBillingHelper.INSTANCE.openBillingPage(game);
        assertEquals(GoogleBillingV5Activity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        config.setGoogleBillingEnabled(false);
        GoogleBillingHelper.INSTANCE.openBillingPage(game);
        assertEquals("not found google billing sdk", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        GoogleBillingHelper.INSTANCE.connectBilling(game);
        GoogleBillingHelper.INSTANCE.connectBilling(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleBillingV5Activity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull("launched once only", shadowOf(game).getNextStartedActivity());
    }
}

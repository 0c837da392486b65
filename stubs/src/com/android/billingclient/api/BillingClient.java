// Stand-in for Play Billing's BillingClient: the members BillingConnector calls. Every call goes
// to the outside billing service (com.account.stub.PlayBillingService) and answers on the main
// looper, as the real client does; how a purchase flow ends comes to the purchases listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.account.stub.PlayBillingService;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public interface BillingClientStateListener { void onBillingSetupFinished(BillingResult result); }

    public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases); }

    public interface ConsumeResponseListener { void onConsumeResponse(BillingResult result, String purchaseToken); }

    public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult result, List<ProductDetails> list); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() { return this; }

        /**
         * Builds whether or not a listener was set and whether or not enablePendingPurchases was
         * called, and enablePendingPurchases does nothing here; Play Billing's build throws
         * IllegalArgumentException when either is missing.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(BillingClientStateListener listener) {
        connected = PlayBillingService.isAvailable();
        BillingResult r = connected ? ok() : new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "billing service unavailable");
        main.post(() -> listener.onBillingSetupFinished(r));
    }

    public void queryPurchasesAsync(PurchasesResponseListener listener) {
        List<Purchase> owned = PlayBillingService.ownedPurchases();
        main.post(() -> listener.onQueryPurchasesResponse(result(), owned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        BillingResult r = connected ? PlayBillingService.consume(purchaseToken) : result();
        main.post(() -> listener.onConsumeResponse(r, purchaseToken));
    }

    public void queryProductDetailsAsync(List<String> productIds, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = PlayBillingService.products(productIds);
        main.post(() -> listener.onProductDetailsResponse(result(), found));
    }

    /** Opens Play's purchase screen for the product; the listener hears when the player pays or leaves. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result();
        PlayBillingService.startPurchase(params.products.get(0).productDetails.getProductId(), params.obfuscatedProfileId, listener);
        return ok();
    }

    /**
     * Before a successful startConnection, calls answer SERVICE_UNAVAILABLE here, where Play
     * Billing answers SERVICE_DISCONNECTED.
     */
    private BillingResult result() {
        return connected ? ok() : new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }
}

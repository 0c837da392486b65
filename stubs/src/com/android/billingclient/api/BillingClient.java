// Stand-in for Play Billing's BillingClient: the members BillingConnector calls. Every call goes
// to the outside billing service (com.account.stub.PlayBillingService) and answers on the main
// looper, as the real client does.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.account.stub.PlayBillingService;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public interface BillingClientStateListener { void onBillingSetupFinished(BillingResult result); }

    public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases); }

    public interface ConsumeResponseListener { void onConsumeResponse(BillingResult result, String purchaseToken); }

    public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult result, List<ProductDetails> list); }

    public static final class Builder {
        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(); }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient() {}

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

    private BillingResult result() {
        return connected ? ok() : new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }
}

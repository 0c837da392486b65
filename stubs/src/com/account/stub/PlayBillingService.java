// Stand-in for the Google Play billing service behind BillingClient: a product catalogue the caller
// sets, the purchases test code adds and its purchase screen, which stays open until the player (test
// code) pays or leaves it. Purchases start unpaid (pending); only test code, through the
// package-private members, may mark one paid. Consuming takes a paid, owned purchase away.
package com.account.stub;

import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean available = true;
    /** The open purchase screen: the client listening for its end and its purchase's token. */
    private static PurchasesUpdatedListener buyer;
    private static String buying;

    private PlayBillingService() {}

    /** Empties catalogue and purchases; the service is reachable again. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        available = true;
    }

    public static synchronized void setCatalogue(ProductDetails... products) {
        catalogue.clear();
        for (ProductDetails p : products) catalogue.put(p.getProductId(), p);
    }

    public static synchronized void setAvailable(boolean reachable) { available = reachable; }

    /** A new unpaid purchase of productId for the SDK order profileId; returns its JSON. */
    public static synchronized String addPurchase(String productId, String profileId) throws JSONException {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                .put("productId", productId).put("purchaseToken", token)
                .put("purchaseState", Purchase.PurchaseState.PENDING).put("obfuscatedProfileId", profileId);
        owned.put(token, json);
        return json.toString();
    }

    static synchronized void setPaid(String purchaseToken) throws JSONException {
        owned.get(purchaseToken).put("purchaseState", Purchase.PurchaseState.PURCHASED);
    }

    /** Opens the purchase screen on a new unpaid purchase of productId for the SDK order profileId. */
    public static synchronized void startPurchase(String productId, String profileId, PurchasesUpdatedListener listener) {
        try {
            buying = new JSONObject(addPurchase(productId, profileId)).getString("purchaseToken");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        buyer = listener;
    }

    /** The player pays the open screen's purchase, or leaves and it goes; the client hears it on the main looper. */
    static synchronized void endPurchase(boolean pay) throws JSONException {
        if (pay) setPaid(buying); else owned.remove(buying);
        List<Purchase> purchases = pay ? Collections.singletonList(new Purchase(owned.get(buying).toString(), "play-signature")) : null;
        BillingResult result = new BillingResult(pay ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED, "");
        PurchasesUpdatedListener listener = buyer;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result, purchases));
    }

    public static synchronized boolean isOwned(String purchaseToken) { return owned.containsKey(purchaseToken); }

    public static synchronized boolean isAvailable() { return available; }

    public static synchronized List<Purchase> ownedPurchases() {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject json : owned.values()) {
            try {
                list.add(new Purchase(json.toString(), "play-signature"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    public static synchronized BillingResult consume(String purchaseToken) {
        JSONObject json = owned.get(purchaseToken);
        if (json == null) return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        if (json.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
            return new BillingResult(BillingResponseCode.ERROR, "purchase not paid");
        }
        owned.remove(purchaseToken);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static synchronized List<ProductDetails> products(List<String> productIds) {
        List<ProductDetails> list = new ArrayList<>();
        for (String id : productIds) if (catalogue.containsKey(id)) list.add(catalogue.get(id));
        return list;
    }
}

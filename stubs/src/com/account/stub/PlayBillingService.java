// Stand-in for the Google Play billing service behind BillingClient: a product catalogue the caller
// sets and the purchases test code adds. Purchases start unpaid (pending); only test code may mark
// one paid. Consuming takes a paid, owned purchase away.
package com.account.stub;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import java.util.ArrayList;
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

    public static synchronized void setPaid(String purchaseToken) throws JSONException {
        owned.get(purchaseToken).put("purchaseState", Purchase.PurchaseState.PURCHASED);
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

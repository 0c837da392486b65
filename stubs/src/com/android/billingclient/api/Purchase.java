// Stand-in for Play Billing's Purchase: rebuilt from the purchase JSON and its signature.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * Play Billing's UNSPECIFIED_STATE (0) is absent here; PURCHASED and PENDING keep the
     * library's values.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedProfileId) { this.obfuscatedProfileId = obfuscatedProfileId; }

        public String getObfuscatedProfileId() { return obfuscatedProfileId; }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public int getPurchaseState() { return json.optInt("purchaseState", PurchaseState.PENDING); }

    /** Null when the purchase carries no obfuscated profile id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String profileId = json.optString("obfuscatedProfileId", null);
        return profileId == null ? null : new AccountIdentifiers(profileId);
    }
}

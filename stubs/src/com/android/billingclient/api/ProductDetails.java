// Stand-in for Play Billing's ProductDetails: one product of the store's catalogue.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Public here; Play Billing's ProductDetails has no public constructor and keeps prices under
     * getOneTimePurchaseOfferDetails.
     */
    public ProductDetails(String productId, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() { return productId; }

    public long getPriceAmountMicros() { return priceAmountMicros; }

    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}

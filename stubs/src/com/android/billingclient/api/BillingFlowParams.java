// Stand-in for Play Billing's BillingFlowParams: the product a purchase flow is for and the SDK
// order it carries as the obfuscated profile id.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails); }
        }
    }

    public static final class Builder {
        private List<ProductDetailsParams> products;
        private String obfuscatedProfileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            this.products = products;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Accepts a null or empty product list, unlike Play Billing, whose build throws
         * IllegalArgumentException without product details.
         */
        public BillingFlowParams build() { return new BillingFlowParams(products, obfuscatedProfileId); }
    }

    final List<ProductDetailsParams> products;
    final String obfuscatedProfileId;

    private BillingFlowParams(List<ProductDetailsParams> products, String obfuscatedProfileId) {
        this.products = products;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public static Builder newBuilder() { return new Builder(); }
}

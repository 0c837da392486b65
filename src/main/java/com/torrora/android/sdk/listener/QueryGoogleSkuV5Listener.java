package com.torrora.android.sdk.listener;

import com.android.billingclient.api.ProductDetails;
import java.util.List;

/** Gets the Google product details found for the asked ids; an empty list when connecting failed. */
public interface QueryGoogleSkuV5Listener {
    void onResult(List<ProductDetails> productDetailsList);
}

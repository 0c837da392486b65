package com.torrora.android.sdk.listener;

import java.util.List;

/** Gets the Google product details found for the asked ids; an empty list when the query failed. */
public interface QueryGoogleSkuListener {
    void onResult(List<Object> skuDetailsList);
}

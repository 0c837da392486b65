package com.account.session;

import com.gamesdk.support.PreferenceHelper;
import com.google.gson.Gson;
import com.torrora.android.sdk.SDKImpl;

/**
 * The SDK orders a Google purchase was started for, kept in the "QG_Purchase" preferences by order
 * id (the purchase's obfuscated profile id) until its pay info is uploaded, so a purchase paid before
 * a restart is still credited; the latest one saved stays at hand.
 */
public class OrderCache {

    public static class Order {
        public String orderId;
        public String productOrderId;
        public String goodsId;
        public String orderSubject;
        public double doubleAmount;
        public String suggestCurrency;
        public double googlePrice;
        public String googleCurrency;
    }

    private static final OrderCache INSTANCE = new OrderCache();

    public static OrderCache getInstance() {
        return INSTANCE;
    }

    public synchronized void saveOrder(Order order) {
        String json = new Gson().toJson(order);
        PreferenceHelper.put(SDKImpl.getInstance().getContext(), "QG_Purchase", "order_" + order.orderId, json);
        PreferenceHelper.put(SDKImpl.getInstance().getContext(), "QG_Purchase", "latest_order", json);
    }

    /** The order saved last, or null. */
    public synchronized Order getLatestOrder() {
        return read("latest_order");
    }

    public synchronized Order getOrder(String orderId) {
        return read("order_" + orderId);
    }

    public synchronized void removeOrder(String orderId) {
        PreferenceHelper.remove(SDKImpl.getInstance().getContext(), "QG_Purchase", "order_" + orderId);
    }

    private static Order read(String key) {
        return new Gson().fromJson(PreferenceHelper.getString(SDKImpl.getInstance().getContext(), "QG_Purchase", key, null), Order.class);
    }
}

package com.account.session;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK orders a Google purchase was started for, kept in memory by order id (the purchase's
 * obfuscated profile id) until its pay info is uploaded; the latest one saved stays at hand.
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

    private final Map<String, Order> orders = new HashMap<>();
    private Order latestOrder;

    public static OrderCache getInstance() {
        return INSTANCE;
    }

    public synchronized void saveOrder(Order order) {
        orders.put(order.orderId, order);
        latestOrder = order;
    }

    /** The order saved last, or null. */
    public synchronized Order getLatestOrder() {
        return latestOrder;
    }

    public synchronized Order getOrder(String orderId) {
        return orders.get(orderId);
    }

    public synchronized void removeOrder(String orderId) {
        orders.remove(orderId);
    }
}

package com.account.stub;

import org.json.JSONException;

/** The player's side of the Play billing stand-in, which only tests play: paying and leaving. */
public final class PlayBuyer {
    private PlayBuyer() { }

    public static void setPaid(String purchaseToken) throws JSONException { PlayBillingService.setPaid(purchaseToken); }

    /** Pays the purchase on the open purchase screen. */
    public static void pay() throws JSONException { PlayBillingService.endPurchase(true); }

    /** Leaves the open purchase screen without paying. */
    public static void cancel() throws JSONException { PlayBillingService.endPurchase(false); }
}

// Stand-in for the Google Mobile Ads SDK (AdMob) entry point: initialize starts it (no adapters,
// no network) and reports the status to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Whether the SDK was started in this process. */
    public static boolean started;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        started = true;
        listener.onInitializationComplete(new InitializationStatus());
    }
}

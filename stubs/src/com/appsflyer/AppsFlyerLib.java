// Stand-in for the AppsFlyer SDK: init takes the dev key, start begins tracking (no traffic).
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public boolean debugLog;
    public boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public AppsFlyerLib init(String key, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context) {
        started = true;
    }
}

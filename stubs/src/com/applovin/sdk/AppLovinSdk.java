// Stand-in for the AppLovin SDK: one instance per process; initialize keeps the configuration it
// was started with and reports completion to the listener.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    /** The configuration it was started with, or null while not started. */
    public AppLovinSdkInitializationConfiguration initConfig;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        initConfig = config;
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}

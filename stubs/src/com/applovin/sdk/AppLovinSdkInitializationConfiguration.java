// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration: the SDK key it is built with.
package com.applovin.sdk;

import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {
    public final String sdkKey;

    private AppLovinSdkInitializationConfiguration(Builder b) {
        sdkKey = b.sdkKey;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static class Builder {
        private final String sdkKey;

        Builder(String sdkKey) { this.sdkKey = sdkKey; }

        /**
         * The mediation provider and segment collection are dropped here, while AppLovin's
         * configuration keeps both for later reads.
         */
        public Builder setMediationProvider(String provider) { return this; }

        public Builder setSegmentCollection(MaxSegmentCollection s) { return this; }

        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}

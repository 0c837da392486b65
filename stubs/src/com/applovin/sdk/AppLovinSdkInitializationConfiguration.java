// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration: SDK key, mediation provider,
// segment collection.
package com.applovin.sdk;

import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {
    public final String sdkKey;
    public final String mediationProvider;
    public final MaxSegmentCollection segmentCollection;

    private AppLovinSdkInitializationConfiguration(Builder b) {
        sdkKey = b.sdkKey;
        mediationProvider = b.mediationProvider;
        segmentCollection = b.segments;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private MaxSegmentCollection segments;

        Builder(String sdkKey) { this.sdkKey = sdkKey; }

        public Builder setMediationProvider(String provider) { mediationProvider = provider; return this; }

        public Builder setSegmentCollection(MaxSegmentCollection s) { segments = s; return this; }

        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}

// Stand-in for AppLovin MAX's MaxSegmentCollection (empty: the SDK sets no segments).
package com.applovin.mediation;

public class MaxSegmentCollection {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public MaxSegmentCollection build() { return new MaxSegmentCollection(); }
    }
}

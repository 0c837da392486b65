// Stand-in for UMP's ConsentDebugSettings: the debug geography and the test device ids a request
// carries.
package com.google.android.ump;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    public final int debugGeography;
    public final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(Builder b) {
        debugGeography = b.geography;
        testDeviceHashedIds = b.ids;
    }

    /**
     * Only two geographies exist in this stub, while UMP's DebugGeography defines further values.
     */
    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> ids = new ArrayList<>();

        public Builder(Context context) { }

        public Builder setDebugGeography(int geography) { this.geography = geography; return this; }

        public Builder addTestDeviceHashedId(String id) { ids.add(id); return this; }

        public ConsentDebugSettings build() { return new ConsentDebugSettings(this); }
    }
}

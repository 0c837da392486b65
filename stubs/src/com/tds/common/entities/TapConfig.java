/* Stand-in for TapTap's common SDK configuration and its builder. */
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    /**
     * Every setting is dropped in this stub, unlike TapTap's builder, which keeps them.
     */
    public static class Builder {
        public Builder withClientId(String clientId) { return this; }

        public Builder withClientToken(String clientToken) { return this; }

        public Builder withAppContext(Context context) { return this; }

        public Builder withRegionType(int regionType) { return this; }

        public TapConfig build() { return new TapConfig(); }
    }
}

// Stand-in for the Adjust attribution SDK: initSdk starts it with a configuration (no traffic).
package com.adjust.sdk;

public class Adjust {
    /** The configuration it was started with, or null while not started. */
    public static AdjustConfig config;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }
}

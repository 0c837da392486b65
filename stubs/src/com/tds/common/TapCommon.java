/* Stand-in for TapTap's common SDK (TapCommon.init). */
package com.tds.common;

import com.tds.common.entities.TapConfig;

public class TapCommon {
    public static void init(TapConfig config) {}
}

/* Stand-in for the TapTap login SDK's configuration. */
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}

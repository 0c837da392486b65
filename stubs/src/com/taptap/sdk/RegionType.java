/* Stand-in for the TapTap login SDK's region (CN or international). */
package com.taptap.sdk;

public enum RegionType { CN, IO }

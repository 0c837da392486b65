// Stand-in for AppLovin's AppLovinSdkConfiguration (what a finished initialisation hands back).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}

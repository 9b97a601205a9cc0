// Stand-in for AppLovin's AppLovinSdkConfiguration: what an initialised SDK reports (nothing here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}

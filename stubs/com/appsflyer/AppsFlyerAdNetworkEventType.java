// Stand-in for AppsFlyer's AppsFlyerAdNetworkEventType: the format of an ad.
package com.appsflyer;

public enum AppsFlyerAdNetworkEventType {
    BANNER, INTERSTITIAL, REWARDED
}

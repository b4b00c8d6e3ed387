// Stand-in for AppsFlyer's MediationNetwork: the mediation that served an ad.
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX
}

/*
 * Holds the banner ad rules from the rules JSON: a priority string kept as read, and a refresh
 * interval that is stored as given in seconds and returned in milliseconds.
 */
package com.fenvabex.ads.manager;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BannerRulesBean extends BaseRulesBean {

    //横幅广告的优先级
    @JsonProperty("banPriOriginPriority")
    private String bannerPriority;
    //横幅广告刷新间隔 s
    @JsonProperty("banPriNatiInterval")
    private int bannerShowInterval;

    public String getBannerPriority() {
        return bannerPriority;
    }

    public void setBannerPriority(String bannerPriority) {
        this.bannerPriority = bannerPriority;
    }

    /**
     * Example: 30 in the JSON returns 30000, and a missing key returns 0. The product is an int,
     * so it stays exact only up to 2147483 seconds.
     */
    public int getBannerShowInterval() {
        // Seconds to milliseconds, as the interstitial interval.
        return bannerShowInterval * 1000;
    }

    public void setBannerShowInterval(int bannerShowInterval) {
        this.bannerShowInterval = bannerShowInterval;
    }
}

/*
 * Holds the splash ad's priority string, read from splashPriOriginPriority. It stays null when the
 * rules JSON lacks that key.
 */
package com.fenvabex.ads.manager;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SplashRulesBean extends BaseRulesBean {

    //开屏广告的优先级
    @JsonProperty("splashPriOriginPriority")
    private String splashPriority;

    public String getSplashPriority() {
        return splashPriority;
    }

    public void setSplashPriority(String splashPriority) {
        this.splashPriority = splashPriority;
    }
}

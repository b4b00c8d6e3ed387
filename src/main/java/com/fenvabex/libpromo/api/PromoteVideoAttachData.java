/*
 * Wraps one list of normal app entries. The list is held and returned as given and stays null
 * until it is set.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;
import java.util.List;

/**
 * The associated games offered after the video interstitial.
 */
public class PromoteVideoAttachData implements Serializable {
    private List<MoreGameNormalAppData> appData;

    public List<MoreGameNormalAppData> getAppData() {
        return appData;
    }

    public void setAppData(List<MoreGameNormalAppData> appData) {
        this.appData = appData;
    }
}

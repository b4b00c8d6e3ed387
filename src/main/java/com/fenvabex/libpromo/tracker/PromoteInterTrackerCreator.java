/*
 * Each builder call sets a field on the inherited event bean and returns the same creator, so
 * calls chain before start sends the event.
 */
package com.fenvabex.libpromo.tracker;

import com.fenvabex.libpromo.api.PromoteInterstitialData;

/**
 * Events of the video interstitial.
 */
public class PromoteInterTrackerCreator extends BaseTrackerCreator {

    PromoteInterTrackerCreator(PromoteTracker tracker) {
        super(tracker, "inter");
    }

    public PromoteInterTrackerCreator videoSkip() {
        bean.setActionType("skip");
        return this;
    }

    public PromoteInterTrackerCreator videoComplete() {
        bean.setActionType("complete");
        return this;
    }

    public PromoteInterTrackerCreator extra(PromoteInterstitialData data) {
        // Only the promoted app's id goes into the event, and data must not be null.
        bean.setPromotedAppId(data.getAppId());
        return this;
    }
}

package com.fenvabex.libpromo.tracker;

/**
 * Events of the associated-games dialog.
 */
public class PromoteVideoAttachTrackerCreator extends BaseTrackerCreator {

    PromoteVideoAttachTrackerCreator(PromoteTracker tracker) {
        super(tracker, "video_attach");
    }

    public PromoteVideoAttachTrackerCreator show() {
        bean.setActionType("show");
        return this;
    }

    /**
     * A click on a promoted app; it is kept for install attribution.
     */
    public PromoteVideoAttachTrackerCreator click(String promotedAppId) {
        bean.setActionType("click");
        bean.setPromotedAppId(promotedAppId);
        return this;
    }
}

package com.fenvabex.libpromo.tracker;

/**
 * Events of the more-game page, tagged with the entry that opened it.
 */
public class PromoteMoreGameTrackerCreator extends BaseTrackerCreator {

    PromoteMoreGameTrackerCreator(PromoteTracker tracker) {
        super(tracker, "moregame");
        bean.setEntry(tracker.currentEntry);
    }

    public PromoteMoreGameTrackerCreator pageIn() {
        bean.setActionType("page_in");
        return this;
    }

    public PromoteMoreGameTrackerCreator pageOut() {
        bean.setActionType("page_out");
        return this;
    }

    /**
     * A click on a promoted app; it is kept for install attribution.
     */
    public PromoteMoreGameTrackerCreator click(String promotedAppId) {
        bean.setActionType("click");
        bean.setPromotedAppId(promotedAppId);
        return this;
    }
}

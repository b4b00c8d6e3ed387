package com.fenvabex.libpromo.tracker;

/**
 * Events of a more-game entry (the floating button or the game's own button). A click remembers
 * the entry so the page's events carry it.
 */
public class PromoteMoreGameEntryTrackerCreator extends BaseTrackerCreator {

    PromoteMoreGameEntryTrackerCreator(PromoteTracker tracker) {
        super(tracker, "moregame_entry");
    }

    public PromoteMoreGameEntryTrackerCreator entry(String entry) {
        bean.setEntry(entry);
        return this;
    }

    public PromoteMoreGameEntryTrackerCreator show() {
        bean.setActionType("show");
        return this;
    }

    public PromoteMoreGameEntryTrackerCreator click() {
        bean.setActionType("click");
        return this;
    }

    @Override
    public void start() {
        if ("click".equals(bean.getActionType())) {
            tracker.currentEntry = bean.getEntry();
        }
        super.start();
    }
}

package com.fenvabex.libpromo.tracker;

/**
 * Builds one tracker event with the device and app fields filled in; start() sends it.
 */
abstract class BaseTrackerCreator {
    protected final PromoteTracker tracker;
    protected final TrackerRequestBean bean = new TrackerRequestBean();

    BaseTrackerCreator(PromoteTracker tracker, String adType) {
        this.tracker = tracker;
        bean.setAppId(tracker.appId);
        bean.setChannel(tracker.channel);
        bean.setVersion(tracker.version);
        bean.setDeviceType(tracker.deviceType);
        bean.setUdid(tracker.udid);
        bean.setTimeZone(tracker.timeZone);
        bean.setLocalTime(tracker.getLocalTime());
        bean.setAdType(adType);
    }

    public void start() {
        tracker.request(bean);
    }
}

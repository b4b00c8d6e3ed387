/*
 * A plain data holder for one tracker event: each field is a String with a matching getter and
 * setter. The bean does no checks or conversions of its own, so the code that fills it decides
 * what each event carries.
 */
package com.fenvabex.libpromo.tracker;

/**
 * One promote tracker event as posted to the server.
 */
public class TrackerRequestBean {
    /**
     * Every field starts null. A getter returns null until its setter has run, and the setters
     * store any value as given, null or empty included, without checking it against the listed
     * choices.
     */
    private String appId;
    private String channel;
    private String version;
    private String deviceType;
    private String udid;
    /**
     * The time zone and the local time are kept as strings and never parsed here, so their format
     * is whatever the caller writes.
     */
    private String timeZone;
    private String localTime;
    /** "inter", "moregame", "moregame_entry" or "video_attach". */
    private String adType;
    /** "show", "click", "skip", "complete", "page_in", "page_out" or "install". */
    private String actionType;
    private String entry;
    /**
     * This is set independently of appId, so the two ids can differ within one event.
     */
    private String promotedAppId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getPromotedAppId() {
        return promotedAppId;
    }

    public void setPromotedAppId(String promotedAppId) {
        this.promotedAppId = promotedAppId;
    }
}

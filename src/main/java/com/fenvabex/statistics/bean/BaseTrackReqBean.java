/*
 * Holds the fields shared by every tracking request body. AdTrackReqBean and UserTrackReqBean
 * extend it, so a request is built by filling one subclass and serializing it with Jackson, which
 * reads these getters too. Every field is a reference type, so each one can stay null and be
 * dropped from the body.
 */
package com.fenvabex.statistics.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Fields every tracking event carries. Unset fields (null) are left out of the JSON body.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseTrackReqBean {

    private String appId;
    private String udid;
    private String channel;
    private String version;
    private String deviceType;
    /**
     * Free text that tells the receiver which kind of event this is; no values are enforced here.
     */
    private String actionType;
    /**
     * The local time and zone are plain strings, and no format is checked when they are set.
     */
    private String localTime;
    private String localTimeZone;
    /**
     * Integer rather than int, so an unset group stays null and is left out of the JSON; a
     * primitive would always be written, as 0.
     */
    private Integer groupId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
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

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}

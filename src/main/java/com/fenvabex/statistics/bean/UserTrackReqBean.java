/*
 * Adds the user-event fields to the shared base fields. A launch, a session, a purchase and a
 * custom event each fill only the fields that apply and leave the rest null, which NON_NULL then
 * drops. The v1 to v8 slots carry the custom event's values as strings, whatever the caller puts
 * in them.
 */
package com.fenvabex.statistics.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A user event: launch, install/active, sessions, purchases and custom events (values in v1..v8).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserTrackReqBean extends BaseTrackReqBean {

    private String deviceModel;
    private String osVersion;
    /**
     * Boxed, so events that are not about sessions leave it null and it is omitted; when set it is
     * written as a JSON number.
     */
    private Integer sessionFlag;
    /**
     * Free text naming where the action came from; this class does not restrict its values.
     */
    private String actionSource;
    private String customEvent;
    private String currency;
    /**
     * Boxed so that a non-purchase event leaves it null and Jackson omits it; when set it is
     * written as a JSON number, e.g. 4.99, next to the currency string.
     */
    private Double purchaseCost;
    private String purchaseItem;
    /**
     * Generic value slots with no fixed meaning here; each is serialized under its own name, v1
     * through v8, only when set.
     */
    private String v1;
    private String v2;
    private String v3;
    private String v4;
    private String v5;
    private String v6;
    private String v7;
    private String v8;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public Integer getSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(Integer sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public String getActionSource() {
        return actionSource;
    }

    public void setActionSource(String actionSource) {
        this.actionSource = actionSource;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getPurchaseCost() {
        return purchaseCost;
    }

    public void setPurchaseCost(Double purchaseCost) {
        this.purchaseCost = purchaseCost;
    }

    public String getPurchaseItem() {
        return purchaseItem;
    }

    public void setPurchaseItem(String purchaseItem) {
        this.purchaseItem = purchaseItem;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }

    public String getV5() {
        return v5;
    }

    public void setV5(String v5) {
        this.v5 = v5;
    }

    public String getV6() {
        return v6;
    }

    public void setV6(String v6) {
        this.v6 = v6;
    }

    public String getV7() {
        return v7;
    }

    public void setV7(String v7) {
        this.v7 = v7;
    }

    public String getV8() {
        return v8;
    }

    public void setV8(String v8) {
        this.v8 = v8;
    }
}

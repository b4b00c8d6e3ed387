package com.fenvabex.libpromo.api;

/**
 * An app in one of the more-game pools, or in the associated games.
 */
public class MoreGameNormalAppData extends MoreGameAppData {
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

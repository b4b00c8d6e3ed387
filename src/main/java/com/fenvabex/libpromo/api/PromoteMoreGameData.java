/*
 * A Serializable bean of six lists: two lists of icon addresses and four lists of promoted apps,
 * made up of three normal pools and one video list. Each list is stored and returned as the same
 * object, so a change a caller makes to a returned list shows up in this object.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;
import java.util.List;

/**
 * The more-game data: icons for the game and the floating button, the pools A, B and C and the
 * videos.
 */
public class PromoteMoreGameData implements Serializable {
    private List<String> bigIcons;
    private List<String> smallIcons;
    /**
     * These pool fields start with a single lowercase letter, so their accessors take the
     * JavaBeans spelling getaPoolData and setaPoolData.
     */
    private List<MoreGameNormalAppData> aPoolData;
    private List<MoreGameNormalAppData> bPoolData;
    private List<MoreGameNormalAppData> cPoolData;
    private List<MoreGameVideoAppData> vidData;

    public List<String> getBigIcons() {
        return bigIcons;
    }

    public void setBigIcons(List<String> bigIcons) {
        this.bigIcons = bigIcons;
    }

    public List<String> getSmallIcons() {
        return smallIcons;
    }

    public void setSmallIcons(List<String> smallIcons) {
        this.smallIcons = smallIcons;
    }

    public List<MoreGameNormalAppData> getaPoolData() {
        return aPoolData;
    }

    public void setaPoolData(List<MoreGameNormalAppData> aPoolData) {
        this.aPoolData = aPoolData;
    }

    public List<MoreGameNormalAppData> getbPoolData() {
        return bPoolData;
    }

    public void setbPoolData(List<MoreGameNormalAppData> bPoolData) {
        this.bPoolData = bPoolData;
    }

    public List<MoreGameNormalAppData> getcPoolData() {
        return cPoolData;
    }

    public void setcPoolData(List<MoreGameNormalAppData> cPoolData) {
        this.cPoolData = cPoolData;
    }

    public List<MoreGameVideoAppData> getVidData() {
        return vidData;
    }

    public void setVidData(List<MoreGameVideoAppData> vidData) {
        this.vidData = vidData;
    }
}

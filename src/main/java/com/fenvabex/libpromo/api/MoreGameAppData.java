/*
 * A plain Serializable bean of private fields with paired accessors, shared by the pool entries
 * and video entries, which add their own fields on top. No setter validates or copies its
 * argument, so an entry holds exactly what was last set, and any string that was never set stays
 * null.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;

/**
 * Fields every promoted app entry shares. The group ("A", "B", "C" or "V" for videos) and index
 * name the entry's place in PromoteMoreGameData; the page fills them in.
 */
public abstract class MoreGameAppData implements Serializable {
    private String appId;
    private String appName;
    private String icon;
    private String link;
    private String linkType;
    /**
     * The getter is spelled isIsNew because the boolean field itself is called isNew.
     */
    private boolean isNew;
    private String groupId;
    /**
     * Stays 0 until set, so an unset entry cannot be told apart from the first entry of its group
     * by this field alone.
     */
    private int index;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public boolean isIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

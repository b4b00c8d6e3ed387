/*
 * A Serializable bean that describes one promoted app for the video interstitial. The top-level
 * fields name the app and its link, two fields control skipping, and the nested Materials holds
 * the description, picture and video. Every field keeps its default (null, false or 0) until a
 * setter runs.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;

/**
 * A promoted app shown as a video interstitial: the video plays, then its landing page.
 */
public class PromoteInterstitialData implements Serializable {
    private String appId;
    private String appName;
    private String icon;
    private String appLink;
    private String linkType;
    private boolean isVideoSkip;
    /** Seconds into the video after which skip shows. */
    private int videoJumpDelay;
    /**
     * Null until setMaterials runs, so a caller reaching getMaterials().getVid() must allow for
     * null.
     */
    private Materials materials;

    /**
     * As a static nested class, Materials holds no hidden reference to an outer object, so it
     * serializes on its own as a field of the outer class.
     */
    public static class Materials implements Serializable {
        private String desc;
        private String pic;
        private String vid;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }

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

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * The getter is spelled isIsVideoSkip because the boolean field itself is called isVideoSkip.
     */
    public boolean isIsVideoSkip() {
        return isVideoSkip;
    }

    public void setIsVideoSkip(boolean isVideoSkip) {
        this.isVideoSkip = isVideoSkip;
    }

    public int getVideoJumpDelay() {
        return videoJumpDelay;
    }

    public void setVideoJumpDelay(int videoJumpDelay) {
        this.videoJumpDelay = videoJumpDelay;
    }

    public Materials getMaterials() {
        return materials;
    }

    public void setMaterials(Materials materials) {
        this.materials = materials;
    }
}

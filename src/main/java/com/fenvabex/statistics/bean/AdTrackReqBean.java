/*
 * Holds the ad-specific fields of one tracking event on top of the shared fields it inherits from
 * BaseTrackReqBean. Jackson serializes it through its getters, the inherited ones included.
 * Because of NON_NULL, any of these six fields left unset is left out of the JSON instead of being
 * sent as null.
 */
package com.fenvabex.statistics.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An ad or promotion event: what was shown, where, and which promoted app.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdTrackReqBean extends BaseTrackReqBean {

    /**
     * Plain strings with no format check here; whatever the caller sets is written as it is.
     */
    private String promotedAppId;
    private String adSource;
    private String adShowType;
    private String adLocation;
    /**
     * pictureId and videoId are independent, and nothing here requires either or both to be set.
     */
    private String pictureId;
    private String videoId;

    public String getPromotedAppId() {
        return promotedAppId;
    }

    public void setPromotedAppId(String promotedAppId) {
        this.promotedAppId = promotedAppId;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdShowType() {
        return adShowType;
    }

    public void setAdShowType(String adShowType) {
        this.adShowType = adShowType;
    }

    public String getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(String adLocation) {
        this.adLocation = adLocation;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}

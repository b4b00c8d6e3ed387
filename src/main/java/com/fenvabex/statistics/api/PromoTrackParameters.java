/*
 * Carries the fields of one promotion tracking event: the target app id, the action, a more-game
 * flag turned into a type string, and a string map of extra values that are read back by key when
 * the request is built.
 */
package com.fenvabex.statistics.api;

import java.util.HashMap;
import java.util.Map;

public class PromoTrackParameters {

    public static final String KEY_POSITION = "position";
    public static final String KEY_PICTURE_IDS = "picture.ids";
    public static final String KEY_VIDEO_IDS = "video.ids";
    public static final String KEY_EVENT_LOCATION = "location";

    private String adAppId;
    private boolean isMoreGame;
    private String action;
    /**
     * Keys are free-form. Putting the same key again replaces its value, and a key that was never
     * set reads back as null.
     */
    private Map<String, String> extData = new HashMap<>();

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public String getPromoType() {
        if (isMoreGame) return "moregame";
        else return "inner";
    }

    public void setMoreGame(boolean moreGame) {
        this.isMoreGame = moreGame;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExtData(String key, String value){
        extData.put(key, value);
    }

    public String getExtData(String key) {
        return extData.get(key);
    }
}

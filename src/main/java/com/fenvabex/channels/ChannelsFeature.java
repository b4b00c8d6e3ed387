/*
 * A plain bean of feature switches with getter and setter pairs that a JSON mapper can fill by
 * property name. The class annotation ignores unknown keys. Every field starts at the default
 * written below, so a partial file changes only the switches it names. Nothing in this class reads
 * a switch; callers query the getters.
 */
package com.fenvabex.channels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The channel's feature switches, read from assets/game_switch.json; a switch the file leaves out
 * keeps its default here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelsFeature {
    /**
     * Of the thirteen boolean switches, three start false: enableStoreOnOffline,
     * enableCandyReadBookButton and enableSignatureVerifyFeature. The other ten start true.
     */
    private boolean enableStore = true;
    /**
     * Defaults off, unlike enableStore above. A file that names neither switch leaves enableStore
     * on and this one off.
     */
    private boolean enableStoreOnOffline = false;
    private boolean enableRemoveAdsAfterPurchase = true;
    private boolean enableInfoButton = true;
    private boolean enableLikeUsItem = true;
    private boolean enableContactUsItem = true;
    private boolean enableRateUsItem = true;
    private boolean enableRedeemCodeItem = true;
    private boolean enableCandyReadBookButton = false;
    private boolean enableForParentFeature = true;
    private boolean enableSignatureVerifyFeature = false;
    private boolean enableItemRewardedAd = true;
    private boolean enableSceneRewardedAd = true;
    /**
     * The only string field. It starts empty rather than null, but the setter stores whatever it
     * is given, so an explicit JSON null makes the getter return null.
     */
    private String currentLanguage = "";

    /**
     * Boolean getters use the is prefix, which lets a bean mapper match isEnableStore to the
     * enableStore key.
     */
    public boolean isEnableStore() {
        return enableStore;
    }

    public void setEnableStore(boolean enableStore) {
        this.enableStore = enableStore;
    }

    public boolean isEnableStoreOnOffline() {
        return enableStoreOnOffline;
    }

    public void setEnableStoreOnOffline(boolean enableStoreOnOffline) {
        this.enableStoreOnOffline = enableStoreOnOffline;
    }

    public boolean isEnableRemoveAdsAfterPurchase() {
        return enableRemoveAdsAfterPurchase;
    }

    public void setEnableRemoveAdsAfterPurchase(boolean enableRemoveAdsAfterPurchase) {
        this.enableRemoveAdsAfterPurchase = enableRemoveAdsAfterPurchase;
    }

    public boolean isEnableInfoButton() {
        return enableInfoButton;
    }

    public void setEnableInfoButton(boolean enableInfoButton) {
        this.enableInfoButton = enableInfoButton;
    }

    public boolean isEnableLikeUsItem() {
        return enableLikeUsItem;
    }

    public void setEnableLikeUsItem(boolean enableLikeUsItem) {
        this.enableLikeUsItem = enableLikeUsItem;
    }

    public boolean isEnableContactUsItem() {
        return enableContactUsItem;
    }

    public void setEnableContactUsItem(boolean enableContactUsItem) {
        this.enableContactUsItem = enableContactUsItem;
    }

    public boolean isEnableRateUsItem() {
        return enableRateUsItem;
    }

    public void setEnableRateUsItem(boolean enableRateUsItem) {
        this.enableRateUsItem = enableRateUsItem;
    }

    public boolean isEnableRedeemCodeItem() {
        return enableRedeemCodeItem;
    }

    public void setEnableRedeemCodeItem(boolean enableRedeemCodeItem) {
        this.enableRedeemCodeItem = enableRedeemCodeItem;
    }

    public boolean isEnableCandyReadBookButton() {
        return enableCandyReadBookButton;
    }

    public void setEnableCandyReadBookButton(boolean enableCandyReadBookButton) {
        this.enableCandyReadBookButton = enableCandyReadBookButton;
    }

    public boolean isEnableForParentFeature() {
        return enableForParentFeature;
    }

    public void setEnableForParentFeature(boolean enableForParentFeature) {
        this.enableForParentFeature = enableForParentFeature;
    }

    /**
     * Defaults off, so the switch file must set enableSignatureVerifyFeature to true to turn it
     * on.
     */
    public boolean isEnableSignatureVerifyFeature() {
        return enableSignatureVerifyFeature;
    }

    public void setEnableSignatureVerifyFeature(boolean enableSignatureVerifyFeature) {
        this.enableSignatureVerifyFeature = enableSignatureVerifyFeature;
    }

    public boolean isEnableItemRewardedAd() {
        return enableItemRewardedAd;
    }

    public void setEnableItemRewardedAd(boolean enableItemRewardedAd) {
        this.enableItemRewardedAd = enableItemRewardedAd;
    }

    public boolean isEnableSceneRewardedAd() {
        return enableSceneRewardedAd;
    }

    public void setEnableSceneRewardedAd(boolean enableSceneRewardedAd) {
        this.enableSceneRewardedAd = enableSceneRewardedAd;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }
}

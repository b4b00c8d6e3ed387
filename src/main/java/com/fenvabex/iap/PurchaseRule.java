/*
 * Holds the ad-removal and purchase flags as one process-wide object and keeps them in SPUtils
 * storage as a JSON string under purchase_rule. The single instance is built when the class loads
 * and at once reloads the last saved flags. Setters change only memory and return the same object
 * for chaining. Nothing is saved until commit() writes all eight flags back, so callers chain
 * setters and end with commit().
 */
package com.fenvabex.iap;

import android.util.Log;

import com.fenvabex.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRule {

    /**
     * Created eagerly at class load, and its constructor reads SPUtils, so SPUtils must already be
     * usable by the time this class is first touched.
     */
    private static final PurchaseRule INSTANCE = new PurchaseRule();
    private static final String KEY_BANNER = "disable_banner";
    private static final String KEY_FEEDLIST = "disable_feedlist";
    private static final String KEY_INTERSTITIAL = "disable_interstitial";
    private static final String KEY_PROMOTE_INTERSTITIAL = "disable_promote_interstitial";
    private static final String KEY_PROMOTE_MOREGAME = "disable_promote_moregame";
    private static final String KEY_PURCHASED = "purchased";
    private static final String KEY_REWARDED = "disable_rewarded";
    private static final String KEY_SPLASH = "disable_splash";
    /**
     * Storage key for the whole JSON object. The KEY_ constants are field names inside that
     * object, so renaming any of them stops previously saved values from loading in
     * initPurchaseRules.
     */
    private static final String PURCHASE_CACHE = "purchase_rule";
    /**
     * Every flag starts as false, and all of them stay false when nothing has been saved yet.
     */
    private boolean disableBanner;
    private boolean disableFeedListAd;
    private boolean disableInterstitial;
    private boolean disablePromoteInterstitial;
    private boolean disablePromoteMoreGame;
    private boolean disableRewardedAd;
    private boolean disableSplashAd;
    private boolean purchased;

    private PurchaseRule() {
        initPurchaseRules();
    }

    public static PurchaseRule getInstance() {
        return INSTANCE;
    }

    /**
     * Rebuilds the JSON from all eight fields on each call and overwrites the stored string, so
     * the saved copy matches memory at the moment of the call. A JSONException is only logged and
     * leaves the earlier stored value in place.
     */
    public void commit() {
        try {
            JSONObject purchaseRulesJson = new JSONObject();
            purchaseRulesJson.put(KEY_PURCHASED, this.purchased);
            purchaseRulesJson.put(KEY_BANNER, this.disableBanner);
            purchaseRulesJson.put(KEY_SPLASH, this.disableSplashAd);
            purchaseRulesJson.put(KEY_FEEDLIST, this.disableFeedListAd);
            purchaseRulesJson.put(KEY_REWARDED, this.disableRewardedAd);
            purchaseRulesJson.put(KEY_INTERSTITIAL, this.disableInterstitial);
            purchaseRulesJson.put(KEY_PROMOTE_INTERSTITIAL, this.disablePromoteInterstitial);
            purchaseRulesJson.put(KEY_PROMOTE_MOREGAME, this.disablePromoteMoreGame);
            SPUtils.getInstance().put(PURCHASE_CACHE, purchaseRulesJson.toString());
            Log.d("WJUtilsAndroid", "Purchase rule changed.");
        } catch (JSONException ex) {
            Log.d("WJUtilsAndroid", "Commit purchase rule failed.", ex);
        }
    }

    public boolean isDisableBanner() {
        return this.disableBanner;
    }

    /**
     * Like each setter here, it changes only the in-memory flag and returns this, so calls chain,
     * e.g. getInstance().setPurchased(true).setDisableBanner(true).commit().
     */
    public PurchaseRule setDisableBanner(boolean disableBanner) {
        this.disableBanner = disableBanner;
        return this;
    }

    public boolean isDisableFeedListAd() {
        return this.disableFeedListAd;
    }

    public PurchaseRule setDisableFeedListAd(boolean disableFeedListAd) {
        this.disableFeedListAd = disableFeedListAd;
        return this;
    }

    public boolean isDisableInterstitial() {
        return this.disableInterstitial;
    }

    public PurchaseRule setDisableInterstitial(boolean disableInterstitial) {
        this.disableInterstitial = disableInterstitial;
        return this;
    }

    public boolean isDisablePromoteInterstitial() {
        return this.disablePromoteInterstitial;
    }

    public PurchaseRule setDisablePromoteInterstitial(boolean disablePromoteInterstitial) {
        this.disablePromoteInterstitial = disablePromoteInterstitial;
        return this;
    }

    public boolean isDisablePromoteMoreGame() {
        return this.disablePromoteMoreGame;
    }

    public PurchaseRule setDisablePromoteMoreGame(boolean disablePromoteMoreGame) {
        this.disablePromoteMoreGame = disablePromoteMoreGame;
        return this;
    }

    public boolean isDisableRewardedAd() {
        return this.disableRewardedAd;
    }

    public PurchaseRule setDisableRewardedAd(boolean disableRewardedAd) {
        this.disableRewardedAd = disableRewardedAd;
        return this;
    }

    public boolean isDisableSplashAd() {
        return this.disableSplashAd;
    }

    public PurchaseRule setDisableSplashAd(boolean disableSplashAd) {
        this.disableSplashAd = disableSplashAd;
        return this;
    }

    public boolean isPurchased() {
        return this.purchased;
    }

    public PurchaseRule setPurchased(boolean purchased) {
        this.purchased = purchased;
        return this;
    }

    /**
     * With no saved string, all flags keep their false defaults. Fields are read in the order
     * below, and getBoolean throws when a key is missing or cannot be read as a boolean, so
     * loading stops at the first failure. For example, if the saved JSON lacks disable_splash,
     * purchased and disableBanner are restored and the other six stay false.
     */
    private void initPurchaseRules() {
        String purchaseJsonStr = SPUtils.getInstance().getString(PURCHASE_CACHE, null);
        if (purchaseJsonStr != null) {
            try {
                JSONObject purchaseRulesJson = new JSONObject(purchaseJsonStr);
                this.purchased = purchaseRulesJson.getBoolean(KEY_PURCHASED);
                this.disableBanner = purchaseRulesJson.getBoolean(KEY_BANNER);
                this.disableSplashAd = purchaseRulesJson.getBoolean(KEY_SPLASH);
                this.disableFeedListAd = purchaseRulesJson.getBoolean(KEY_FEEDLIST);
                this.disableRewardedAd = purchaseRulesJson.getBoolean(KEY_REWARDED);
                this.disableInterstitial = purchaseRulesJson.getBoolean(KEY_INTERSTITIAL);
                this.disablePromoteMoreGame = purchaseRulesJson.getBoolean(KEY_PROMOTE_MOREGAME);
                this.disablePromoteInterstitial = purchaseRulesJson.getBoolean(KEY_PROMOTE_INTERSTITIAL);
            } catch (JSONException ex) {
                // A JSONException is logged and swallowed, so bad stored JSON does not stop the
                // singleton from being created.
                Log.d("WJUtilsAndroid", "Init purchase rule failed.", ex);
            }
        }
    }
}

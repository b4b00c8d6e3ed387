/*
 * Turns numeric messages from the native game code into ad actions, with subclasses supplying the
 * concrete ad operations. onReceiveCppMessage handles one-way commands that show or hide banners,
 * interstitials, rewarded ads and feed-list ads. onReceiveCppMessageAndReturn answers queries with
 * strings such as "1"/"0" or "Y"/"N". Each interstitial request goes through showInterstitial,
 * which waits out a first-show interval measured from construction and lets a promote interstitial
 * go first. Message 136 sets isNewAdApi, which changes how message 51 is handled.
 */
package com.fenvabex.ads;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.modules.IModule;
import com.fenvabex.utils.LogUtils;

public abstract class AbstractGameAdsModule implements IModule {

    /**
     * Empty by default; feed-list messages do nothing unless a subclass overrides this and
     * hideFeedListAd.
     */
    protected void showFeedListAd(String position) {
    }

    protected void hideFeedListAd() {
    }

    protected abstract void hideBanner();

    protected abstract void showBanner(String position);

    protected abstract boolean bannerIsShown();

    protected abstract String getBannerSize();

    protected abstract boolean isRewardedAdReady();

    protected abstract boolean isInterstitialReady();

    protected abstract boolean showPromoteInterstitial(int trigger);

    protected abstract void showMonetizeInterstitial(int trigger);

    protected abstract void showRewardedAd();

    /**
     * Set when the module instance is created; it is the reference point for the first-show delay.
     */
    private final long launchTime = System.currentTimeMillis();

    protected void showInterstitial(int trigger) {
        if (firstShowRestricted()) {
            LogUtils.D("Interstitial show restricted. (first show restricted)");
            return;
        }
        // A shown promote interstitial ends the call here, before the purchase rule that disables
        // monetized interstitials is checked.
        if (showPromoteInterstitial(trigger))
            return;
        if (PurchaseRule.getInstance().isDisableInterstitial())
            return;
        showMonetizeInterstitial(trigger);
    }

    /**
     * The interval is compared in milliseconds: with 30000 and a call 10 s after construction,
     * 10000 < 30000, so the interstitial is restricted.
     */
    private boolean firstShowRestricted() {
        int interFirstShowInterval = AdManager.get().getInterstitialRules().getInterFirstShowInterval();
        return System.currentTimeMillis() - launchTime < interFirstShowInterval;
    }

    /**
     * Only hides the banner; subclasses can override it to remove more.
     */
    protected void removeAllAds() {
        hideBanner();
    }

    // Maps the legacy trigger strings to interstitial trigger values.
    private int getTriggerCompatible(String legacyTrigger) {
        // "1" maps to 0, "2" to 2 and "3" to 5; null, an empty string or any other value gives -1,
        // which is passed on as the trigger.
        if (TextUtils.isEmpty(legacyTrigger))
            return -1;
        switch (legacyTrigger) {
            case "1":
                return 0;
            case "2":
                return 2;
            case "3":
                return 5;
            default:
                return -1;
        }
    }

    @Override
    public void onReceiveCppMessage(int msgId, String msgContent) {
        switch (msgId) {
        case 12: // open banner
            // When the purchase rule disables banners, the open-banner message is dropped.
            if (PurchaseRule.getInstance().isDisableBanner())
                return;
            showBanner(msgContent);
            break;
        case 13: // close banner
            hideBanner();
            break;
        case 31:
        case 135:
            // Legacy ids 31 and 135 carry string triggers that are translated before the shared
            // interstitial path.
            showInterstitial(getTriggerCompatible(msgContent));
            break;
        case 35: // remove all ads
            removeAllAds();
            break;
        case 2000: // open interstitial by trigger
            // Integer.parseInt throws NumberFormatException when the content is null or not
            // numeric.
            showInterstitial(Integer.parseInt(msgContent));
            break;
        case 51: // video ad button
            // Until message 136 arrives, the video button shows an interstitial with trigger 5
            // instead of a rewarded ad.
            if (isNewAdApi) {
                if (PurchaseRule.getInstance().isDisableRewardedAd())
                    return;
                showRewardedAd();
            } else
                showInterstitial(5);
            break;
        case 139:
        case 7000:
            if (PurchaseRule.getInstance().isDisableFeedListAd())
                return;
            showFeedListAd(msgContent);
            break;
        case 140:
        case 7001:
            hideFeedListAd();
            break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int msgId, String msgContent) {
        // Message ids not handled below return null.
        String result = null;
        switch (msgId) {

        case 118: // is interstitial ready
            result = isInterstitialReady() ? "1" : "0";
            break;
        case 102: // banner size
            result = getBannerSize();
            break;
        case 36:
        case 57:
            result = bannerIsShown() ? "Y" : "N";
            break;
        case 52: // is rewarded ad ready
            result = isRewardedAdReady() ? "1" : "0";
            break;
        case 136: // switch to the new ad API
            // This class never clears the flag once it is set.
            isNewAdApi = true;
            result = "Y";
            break;

        }
        return result;
    }

    private boolean isNewAdApi;

    public boolean isNewAdApi() {
        return isNewAdApi;
    }

    /**
     * The lifecycle and activity callbacks below are empty, so subclasses override only the ones
     * they need.
     */
    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

}

/*
 * Gives each game's purchase module a base class that turns numeric messages from native code into
 * calls on protected hooks, which subclasses override to do real work. onReceiveCppMessage routes
 * command messages to those hooks. onReceiveCppMessageAndReturn answers ad queries with fixed
 * values when the only_iap_module metadata flag is on. Every IModule lifecycle callback is empty
 * here, so a subclass overrides only what it needs.
 */
package com.fenvabex.iap;

import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.modules.IModule;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ToastUtils;

import wj.utils.WJUtils;

/**
 * The abstract class for Iap implement of each games
 */
public abstract class AbstractGameIapModule implements IModule {

    /**
     * Read once per instance from app metadata when the module is constructed. It decides both
     * whether rewarded-video requests get the toast fallback and whether ad queries get the fixed
     * answers below.
     */
    private boolean onlyIap = MetaDataUtils.getBooleanValue("only_iap_module");

    /**
     * Hands out the shared PurchaseRule singleton, so every module reads and changes the same
     * ad-removal flags.
     */
    public PurchaseRule getRule() {
        return PurchaseRule.getInstance();
    }

    protected void checkUnFinishOrder() {
        // not-implement
    }

    protected void doPurchase(String skuID) {
        // not-implement
    }

    /**
     * Returning false keeps the confirm-quit message a no-op, so a subclass must override both
     * this and showCustomExitDialog to show its own dialog.
     */
    protected boolean enableCustomExitDialog() {
        return false;
    }

    protected void hideSignInButton(String message) {
        // not-implement
    }

    protected void openCasualGamesPage() {
        // not-implement
    }

    /**
     * The only default hook with visible behaviour: it shows a short toast and plays no ad.
     */
    protected void reviewChannelRewardedAction() {
        ToastUtils.show("\u6682\u65e0\u5e7f\u544a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
    }

    protected void showCustomExitDialog() {
    }

    protected void showSignInButton(String message) {
        // not-implement
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onReceiveCppMessage(int msgId, String param) {
        // Ids with no case here are ignored. param goes unchanged to the purchase and sign-in
        // hooks, so the sender decides its format.
        switch (msgId) {
            case 11: {
                doPurchase(param);
                break;
            }
            case WJUtils.ACTION_VOID_CONFIRM_QUIT: {
                if (enableCustomExitDialog()) {
                    showCustomExitDialog();
                }
                break;
            }
            case WJUtils._ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON: {
                hideSignInButton(param);
                break;
            }
            case WJUtils._ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON: {
                showSignInButton(param);
                break;
            }
            case WJUtils.ACTION_VOID_ADCOLONY_PLAY_VIDEO: {
                // When onlyIap is false, this module does nothing with the video request.
                if (this.onlyIap) {
                    reviewChannelRewardedAction();
                    break;
                }
                break;
            }
            case WJUtils._ACTION_VOID_PLATFORM_GAME_PROMO: {
                openCasualGamesPage();
                break;
            }
            case 137: {
                checkUnFinishOrder();
                break;
            }
        }

    }

    @Override
    public String onReceiveCppMessageAndReturn(int msgId, String param) {
        // In onlyIap mode, readiness gives "0", banner size gives "{0,0}" and visibility gives
        // "N", so native code sees no ads at all. Any other id, or onlyIap being false, yields
        // null.
        if (onlyIap) {
            switch (msgId) {
                case WJUtils.ACTION_RETSTR_ADCOLONY_IS_READY:
                case WJUtils._ACTION_RETSTR_INTERSTITIAL_READY: {
                    return "0";
                }
                case WJUtils._ACTION_RETSTR_GET_ADS_REAL_SIZE: {
                    return "{0,0}";
                }
                case WJUtils._ACTION_RETSTR_ADS_VISIBLE:
                case WJUtils._ACTION_RETSTR_ADS_REALLY_VISIBLE: {
                    return "N";
                }
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}

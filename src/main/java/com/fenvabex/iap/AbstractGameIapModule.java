package com.fenvabex.iap;

import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.modules.IModule;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ToastUtils;

/**
 * The abstract class for Iap implement of each games
 */
public abstract class AbstractGameIapModule implements IModule {

    /**
     * Read once when the instance is built. This flag gates message 51 and every value returned by
     * onReceiveCppMessageAndReturn.
     */
    private boolean onlyIap = MetaDataUtils.getBooleanValue("only_iap_module");

    public PurchaseRule getRule() {
        return PurchaseRule.getInstance();
    }

    protected void checkUnFinishOrder() {
        // not-implement
    }

    protected void doPurchase(String skuID) {
        // not-implement
    }

    protected boolean enableCustomExitDialog() {
        return false;
    }

    protected void hideSignInButton(String message) {
        // not-implement
    }

    protected void openCasualGamesPage() {
        // not-implement
    }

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

    /**
     * Routes native messages to the hooks above, which subclasses override. IDs not listed here
     * are ignored.
     */
    @Override
    public void onReceiveCppMessage(int msgId, String param) {
        switch (msgId) {
            case 11: {
                doPurchase(param);
                break;
            }
            // The dialog is shown only if a subclass makes enableCustomExitDialog return true.
            // With the default false, message 16 does nothing.
            case 16: {
                if (enableCustomExitDialog()) {
                    showCustomExitDialog();
                }
                break;
            }
            case 116: {
                hideSignInButton(param);
                break;
            }
            case 115: {
                showSignInButton(param);
                break;
            }
            // Only acts when onlyIap is set. Otherwise message 51 is dropped.
            case 51: {
                if (this.onlyIap) {
                    reviewChannelRewardedAction();
                    break;
                }
                break;
            }
            case 7000: {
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
        // When onlyIap is false, every ID returns null. Unlisted IDs also return null.
        if (onlyIap) {
            switch (msgId) {
                case 52:
                case 118: {
                    return "0";
                }
                case 102: {
                    return "{0,0}";
                }
                case 36:
                case 57: {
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

package com.fenvabex.modules;

import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.libpromo.BasePromoAd;
import com.fenvabex.libpromo.PromoteMoreGameAd;

import wj.utils.WJUtils;

/**
 * Runs the more-game ad with the game activity and answers the game's more-game actions. Placed
 * after MainModule, whose SDK frame holds the floating button.
 */
@ModulePriority(900)
public class MoreGameModule implements IModule {

    private PromoteMoreGameAd moreGameAd;
    /** The last "x,y,position,vertical" the game showed the button at. */
    private String buttonParams;
    /** Whether the game last asked for the button to be shown (19) rather than hidden (20). */
    private boolean buttonVisible;

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onActivityCreate() {
        PromoteMoreGameAd.initMoreGameAd(ModuleProvider.get().activity);
        moreGameAd = PromoteMoreGameAd.getInstance();
        moreGameAd.setPromoteAdListener(new BasePromoAd.PromoteAdListener() {
            @Override
            public void onShown() {
                WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_MOREGAME_SHOW, "");
            }

            @Override
            public void onClose() {
                WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_MOREGAME_CLOSE, "");
            }
        });
        moreGameAd.loadAd();
    }

    @Override
    public void onActivityResume() {
        if (moreGameAd != null) {
            moreGameAd.onResume();
        }
    }

    /**
     * The modules hear no stop, so the ad stops with the pause.
     */
    @Override
    public void onActivityPause() {
        if (moreGameAd != null) {
            moreGameAd.onStop();
        }
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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

    @Override
    public void onTerminate() {
    }

    @Override
    public void onReceiveCppMessage(int action, String params) {
        if (moreGameAd == null) {
            return;
        }
        switch (action) {
            case WJUtils._ACTION_VOID_MOREGAME_SHOW_BUTTON:
                moreGameAd.showMoreGameButton(params);
                buttonParams = params;
                buttonVisible = true;
                break;
            case WJUtils._ACTION_VOID_MOREGAME_HIDE_BUTTON:
                moreGameAd.hideMoreGameButton();
                buttonVisible = false;
                break;
            case WJUtils._ACTION_VOID_MOREGAME_SHOW_DIALOG:
                moreGameAd.showMoreGameDialog();
                break;
            case WJUtils._ACTION_VOID_MOREGAME_BUTTON_SHOW:
                moreGameAd.trackGameMoreGameButtonShown();
                break;
            case WJUtils._ACTION_VOID_MOREGAME_BUTTON_CLICK:
                moreGameAd.trackGameMoreGameButtonClick();
                break;
        }
    }

    /**
     * 79 and ChannelUtils' 1107: "Y" once the more-game data is loaded, unless a purchase
     * disabled the promote more-game.
     */
    @Override
    public String onReceiveCppMessageAndReturn(int action, String params) {
        if (action == WJUtils._ACTION_RETSTR_GET_MOREGAME_ENABLED || action == ChannelUtils.ACTION_RETURN_STR_IS_ALLOW_MOREGAME) {
            boolean enabled = moreGameAd != null && moreGameAd.isLoaded()
                    && !PurchaseRule.getInstance().isDisablePromoteMoreGame();
            return enabled ? "Y" : "N";
        }
        return null;
    }

    /**
     * Hides the button for a while (a banner takes its place); the game's wish is kept.
     */
    public void hideMoreGameButton() {
        if (moreGameAd != null) {
            moreGameAd.hideMoreGameButton();
        }
    }

    /**
     * Shows the button again where the game last put it.
     */
    public void showMoreGameButton() {
        if (moreGameAd != null && buttonParams != null) {
            moreGameAd.showMoreGameButton(buttonParams);
        }
    }

    public boolean moreGameLastTimeIsVisible() {
        return buttonVisible;
    }
}

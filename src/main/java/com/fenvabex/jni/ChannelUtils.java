/*
 * Answers native-code queries about which channel features are switched on, returning a string for
 * each. Most known action ids map to one ChannelsFeature switch rendered as "Y" or "N". The
 * exceptions are the language query, which returns text, the notch queries, which read static
 * fields, and the more-game query, which is forwarded to WJUtils. The ChannelsFeature object is
 * fetched once, when the class is first used, and reused for every call.
 */
package com.fenvabex.jni;

import com.fenvabex.channels.ChannelsFeature;
import com.fenvabex.modules.ModuleProvider;

import wj.utils.WJUtils;

public final class ChannelUtils {

    /**
     * The IDs handled below.
     */
    private static final int ACTION_RETURN_STR_GET_NOTCH_WIDTH = 1502;
    private static final int ACTION_RETURN_STR_GET_SYSTEM_LANGUAGE = 1402;
    private static final int ACTION_RETURN_STR_IS_ALLOW_CONTACTUS = 1103;
    private static final int ACTION_RETURN_STR_IS_ALLOW_FORPARENT = 1108;
    private static final int ACTION_RETURN_STR_IS_ALLOW_IAP_REMOVE_ADS = 1002;
    private static final int ACTION_RETURN_STR_IS_ALLOW_INFO = 1101;
    private static final int ACTION_RETURN_STR_IS_ALLOW_LIKEUS = 1102;
    public static final int ACTION_RETURN_STR_IS_ALLOW_MOREGAME = 1107;
    private static final int ACTION_RETURN_STR_IS_ALLOW_RATEUS = 1104;
    private static final int ACTION_RETURN_STR_IS_ALLOW_READ_BTN = 1106;
    private static final int ACTION_RETURN_STR_IS_ALLOW_STORE = 1000;
    private static final int ACTION_RETURN_STR_IS_ALL_ITEM_CAN_GETFREE_UNLOCK = 1301;
    private static final int ACTION_RETURN_STR_IS_ENABLE_GETFREE_UNLOCK_GAME = 1302;
    private static final int ACTION_RETURN_STR_IS_ITEM_SWITCH_REDEEMCODE = 1105;
    private static final int ACTION_RETURN_STR_IS_NEED_CHECK_SIGNATURE = 1201;
    private static final int ACTION_RETURN_STR_IS_NOTCHSCREEN = 1501;
    private static final int ACTION_RETURN_STR_IS_OPEN_STORE_ON_NETWORK_ERROR = 1001;
    private static final String TAG = "android-ChannelUtils";
    /**
     * Assigned only in the static initializer, so if the application later holds a different
     * feature switch, it is not seen here.
     */
    private static ChannelsFeature channelsFeature;
    /**
     * These public static fields start as false and empty strings. Until something assigns them,
     * the notch queries return "N" and "". systemInsets is not read by the query method.
     */
    public static boolean isNotchScreen;
    public static String notchProperties;
    public static String systemInsets;

    static {
        // Runs on first access to the class, so ModuleProvider must already hold the application.
        // If this throws, the class fails to initialise and stays unusable for the rest of the
        // process.
        channelsFeature = ModuleProvider.get().getApplication().getGameFeatureSwitch();
        isNotchScreen = false;
        notchProperties = "";
        systemInsets = "";
    }

    /**
     * Every branch returns at once, so no case falls through. An unknown id such as 1303 yields
     * "", which is distinct from the "N" returned for a known switch that is off.
     */
    public static String android_call_action_return_string(int actionID, String params) {
        switch (actionID) {
            case ACTION_RETURN_STR_IS_ALLOW_STORE: {
                return channelsFeature.isEnableStore() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_OPEN_STORE_ON_NETWORK_ERROR: {
                return channelsFeature.isEnableStoreOnOffline() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_IAP_REMOVE_ADS: {
                return channelsFeature.isEnableRemoveAdsAfterPurchase() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_INFO: {
                return channelsFeature.isEnableInfoButton() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_LIKEUS: {
                return channelsFeature.isEnableLikeUsItem() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_CONTACTUS: {
                return channelsFeature.isEnableContactUsItem() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_RATEUS: {
                return channelsFeature.isEnableRateUsItem() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ITEM_SWITCH_REDEEMCODE: {
                return channelsFeature.isEnableRedeemCodeItem() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_READ_BTN: {
                return channelsFeature.isEnableCandyReadBookButton() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALLOW_MOREGAME: {
                // Passes the same id and params to WJUtils.cpp_action_retstring and returns its
                // answer unchanged.
                return WJUtils.cpp_action_retstring(actionID, params);
            }
            case ACTION_RETURN_STR_IS_ALLOW_FORPARENT: {
                return channelsFeature.isEnableForParentFeature() ? "Y" : "N";
            }
            // The literal 1201 equals ACTION_RETURN_STR_IS_NEED_CHECK_SIGNATURE, so this branch is
            // the signature-check query.
            case 1201: {
                return channelsFeature.isEnableSignatureVerifyFeature() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ALL_ITEM_CAN_GETFREE_UNLOCK: {
                return channelsFeature.isEnableItemRewardedAd() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_IS_ENABLE_GETFREE_UNLOCK_GAME: {
                return channelsFeature.isEnableSceneRewardedAd() ? "Y" : "N";
            }
            case ACTION_RETURN_STR_GET_SYSTEM_LANGUAGE: {
                // Returns the feature object's language string as it is, not a Y/N flag.
                return channelsFeature.getCurrentLanguage();
            }
            case ACTION_RETURN_STR_IS_NOTCHSCREEN: {
                return isNotchScreen ? "Y" : "N";
            }
            case ACTION_RETURN_STR_GET_NOTCH_WIDTH: {
                return notchProperties;
            }
            default: {
                return "";
            }
        }
    }

}

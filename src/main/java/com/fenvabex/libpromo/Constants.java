package com.fenvabex.libpromo;

/**
 * Addresses of the promote server.
 */
public final class Constants {
    private static final String PROMOTE_HOST = "https://gamepromote.vendor-cn.example/";

    /** More-game page data for an appId and channel. */
    public static final String PROMOTE_MOREGAME_URL = PROMOTE_HOST + "promote/moregame";
    /** Associated games shown after the video interstitial. */
    public static final String PROMOTE_ASSOCIATED_URL = PROMOTE_HOST + "promote/associated";
    /** Tells the server not to pop the associated games again for this app and device. */
    public static final String PROMOTE_ASSOCIATED_CLICKNOTPOP_URL = PROMOTE_HOST + "promote/associated/clickNotPop";
    /** Promote tracker events. */
    public static final String TRACKER_URL = PROMOTE_HOST + "promote/tracker";

    private Constants() {
    }
}

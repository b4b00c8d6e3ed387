package com.fenvabex.statistics;

import android.app.Application;
import android.text.TextUtils;

import com.fenvabex.statistics.api.TrackingService;
import com.fenvabex.utils.MetaDataUtils;

/**
 * Entry of the statistics library: init creates the TrackingService, which then follows the
 * activities on its own; destroy stops it.
 */
public class FenvabexTracking {

    // Manifest meta-data naming the appKey; absent, the package name keys the signs, as the
    // promote tracker does.
    private static final String KEY_APP_KEY = "FENVABEX_TRACK_APPKEY";

    private static boolean debugModule;
    private static Application application;
    private static TrackingService trackingService;

    /**
     * Call before init: true sends to the test endpoint.
     */
    public static void setDebugModule(boolean debug) {
        debugModule = debug;
    }

    public static void init(Application app) {
        if (trackingService != null) {
            return;
        }
        String appKey = MetaDataUtils.getStringValue(KEY_APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            appKey = app.getPackageName();
        }
        application = app;
        // No A/B group (-1), so lifecycle events are sent at once.
        trackingService = new TrackingService(app, appKey, -1, false, debugModule, 0);
    }

    public static void destroy() {
        if (trackingService == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(trackingService);
        trackingService = null;
    }
}

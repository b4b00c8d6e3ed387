/*
 * Single tracker that signs tracking events and posts them to the tracker URL. Static factory
 * methods return creator objects bound to the one shared instance. A click event is cached per
 * promoted app id, so that when LocalBroadcastReceiver later reports the package installed, the
 * same event can be sent again as an install if the click happened within 30 minutes. Sending must
 * run on the main thread.
 */
package com.fenvabex.libpromo.tracker;

import android.os.Looper;
import android.util.Log;

import com.fenvabex.auid.AuidManager;
import com.fenvabex.libpromo.Constants;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.JacksonUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class PromoteTracker {
    private static final String PROMOTE_TAG = "PromoteAd";

    String deviceType = "Android";
    /**
     * Stays null until AuidManager finishes initializing, when the callback registered in
     * initDeviceId fills it in.
     */
    String udid;
    String currentEntry;

    /**
     * Holds at most one click per promoted app id; an entry is removed once an install looks it
     * up.
     */
    private List<TrackerRequestBean> caches = new ArrayList<>();
    private static final PromoteTracker TRACKER = new PromoteTracker();
    private String appKey;

    /**
     * The instance initializers call PromoteSDK.getContext(), so the SDK context must exist before
     * this class is first used.
     */
    String appId = PromoteSDK.getContext().getPackageName();
    String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    String version = AppInfoUtils.getVersionName();
    String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

    /**
     * The same format writes event times and parses them back for the install check, with second
     * precision in the device's default time zone.
     */
    private DateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    public static synchronized PromoteInterTrackerCreator trackInter() {
        return new PromoteInterTrackerCreator(TRACKER);
    }

    public static synchronized PromoteMoreGameTrackerCreator trackMoreGame() {
        return new PromoteMoreGameTrackerCreator(TRACKER);
    }

    public static synchronized PromoteMoreGameEntryTrackerCreator trackMoreGameEntry() {
        return new PromoteMoreGameEntryTrackerCreator(TRACKER);
    }

    public static synchronized PromoteVideoAttachTrackerCreator trackVideoAttachEntry() {
        return new PromoteVideoAttachTrackerCreator(TRACKER);
    }

    public static synchronized void trackInstalledEvent(String packageName) {
        TRACKER.requestInstalled(packageName);
    }

    private PromoteTracker() {

        this.initDeviceId();

        // The package name serves as the key appended to the JSON before signing.
        appKey = appId;
    }

    String getLocalTime() {
        return mTimeFormat.format(new Date());
    }

    private void uiThreadCheck() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Track execute is not main thread.");
        }
    }

    /**
     * Reports an install event for a package whose cached click event
     * has a valid time within the last 30 minutes.
     */
    private void requestInstalled(String packageName) {
        if (caches.isEmpty()) {
            Log.w(PROMOTE_TAG, "Tracker installed click cached event is null.");
            return;
        }
        // Lookup removes the cached click, so an install is checked at most once per click, even
        // when the time check below fails.
        TrackerRequestBean item = getClickEventCache(packageName);
        if (item != null) {
            try {
                Date date = mTimeFormat.parse(item.getLocalTime());
                // A parsed time of 1000 ms or less is treated as invalid rather than as a real
                // click.
                if (date == null || date.getTime() <= 1000L) {
                    Log.w(PROMOTE_TAG, "Track install failed. This package's event time is invalid(" + date + ").");
                    return;
                }

                // The window is 30 × 60 × 1000 = 1,800,000 ms: a click at 10:00:00 allows an
                // install reported by 10:30:00, and one at 10:30:01 is dropped.
                if (System.currentTimeMillis() - date.getTime() <= 30 * 60L * 1000L) {
                    // The cached click bean is reused with its original click time, so it is not
                    // cached again in request.
                    item.setActionType("install");
                    this.request(item);
                } else {
                    Log.w(PROMOTE_TAG, "Track install failed. This package's event is time out.");
                }

            } catch (ParseException e) {
                Log.w(PROMOTE_TAG, "Track install failed. Get click event cache time failed.", e);
            }
        } else {
            Log.w(PROMOTE_TAG, "Tracker installed click cached event is null.");
        }
    }

    void request(TrackerRequestBean bean) {
        // Throws off the main thread, so install tracking relies on the receiver running on the
        // main thread.
        uiThreadCheck();

        if (bean.getActionType().equals("click")) {
            cacheClickEvent(bean);
        }
        String json = JacksonUtils.beanAsString(bean);
        // The signature covers the exact JSON text sent as the body, followed by appKey; changing
        // either changes the sign header.
        String sign = PromoteUtils.getSign(json + appKey);
        if (PromoteSDK.isDebug()) {
            Log.d(PROMOTE_TAG, "Track request params: \n" + json);
        }

        HttpRequest request = new HttpRequest.ClientBuilder()
                .addHeaderParams("sign", sign)
                .addBodyParams(json)
                .build();
        HttpUtils.getInstance().post(PROMOTE_TAG, Constants.TRACKER_URL, request, new DefaultCallback());
    }

    private void cacheClickEvent(TrackerRequestBean requestBean) {
        // Beans without a promoted app id are not cached, but request still sends them.
        if (requestBean == null || requestBean.getPromotedAppId() == null) {
            return;
        }

        for (Iterator<TrackerRequestBean> iterator = caches.iterator(); iterator.hasNext(); ) {
            TrackerRequestBean item = iterator.next();
            String packageName = item.getPromotedAppId();
            if (packageName != null && packageName.equals(requestBean.getPromotedAppId())) {
                iterator.remove();
                break;
            }
        }

        caches.add(requestBean);
    }

    private TrackerRequestBean getClickEventCache(String packageName) {
        for (Iterator<TrackerRequestBean> iterator = caches.iterator(); iterator.hasNext(); ) {
            TrackerRequestBean item = iterator.next();
            // No null check is needed here because cacheClickEvent never stores a bean with a null
            // app id.
            if (item.getPromotedAppId().equals(packageName)) {
                iterator.remove();
                return item;
            }
        }

        return null;
    }

    private void initDeviceId() {
        if (AuidManager.INSTANCE.isUniqueIdInitialized()) {
            udid = AuidManager.INSTANCE.getUniqueIdInfo().getId();
        } else {
            AuidManager.INSTANCE.addIdInitFinishCallback((uniqueIdInfo) -> udid = AuidManager.INSTANCE.getUniqueIdInfo().getId());
        }
    }

    /**
     * Results are ignored, so a failed send is neither retried nor reported.
     */
    private static class DefaultCallback extends StringCallback {
        @Override
        public void onFailure(Throwable e) {
        }

        @Override
        public void onSuccess(String response) {
        }
    }
}

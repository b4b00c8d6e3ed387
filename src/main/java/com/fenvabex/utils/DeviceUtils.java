/*
 * Helpers that classify and identify the device. getDeviceType and isAllScreenDevice read the
 * screen configuration and size from the application taken from ModuleProvider; the latter
 * compares the ratio of the long side to the short side against 1.8. Identifiers come either from
 * a UUID derived from Build fields or from the App Set ID. The App Set ID is fetched
 * asynchronously, either into a static cache or through a Callback delivered on the application's
 * main handler.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.appset.AppSet;
import com.fenvabex.MyApplication;
import com.fenvabex.modules.ModuleProvider;

import java.util.UUID;

public class DeviceUtils {
    public static final int TYPE_PAD = 2;
    public static final int TYPE_PHONE = 1;
    private static MyApplication application = ModuleProvider.get().application;
    /**
     * Cache for the App Set ID, where empty means it has not arrived yet. Only the single-argument
     * getDeviceIdByGooglePlay fills it.
     */
    private static String deviceId = "";

    public static int getDeviceType() {

        int screenSize = application.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE size classes count as pads; SMALL, NORMAL and UNDEFINED count as
        // phones.
        boolean isPad = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (isPad) {
            //pad
            return TYPE_PAD;
        } else {
            //phone
            return TYPE_PHONE;
        }
    }

    /**
     * 判断是否为全面屏设备
     *
     * @return true 全面屏， false 非全面屏手机
     */
    public static boolean isAllScreenDevice() {
        DisplayMetrics displayMetrics;
        float ratio;
        LogUtils.D("get screen ratio start...");
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            ratio = calculateRatio(dm.widthPixels, dm.heightPixels);
        } else {
            // This fallback is below the 1.8 threshold, so a missing WindowManager hands the
            // decision to the check on the resource metrics.
            ratio = 1.7F;
        }

        // Example: 1080 x 2340 gives about 2.17 and counts as all-screen, while 1080 x 1920 gives
        // about 1.78 and does not.
        if (ratio >= 1.8F) {
            //all screen
            return true;
        }

        // 再用资源中的显示参数判断一次
        displayMetrics = application.getResources().getDisplayMetrics();
        float resourcesRatio = calculateRatio(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return resourcesRatio >= 1.8F;
    }

    private static float calculateRatio(int width, int height) {
        float ratio;
        LogUtils.D("wh = " + width + " * " + height);
        // Always divides the longer side by the shorter, so the result is the same in portrait and
        // landscape. Because this is float division, a zero side yields Infinity or NaN instead of
        // throwing.
        if (width > height) {
            ratio = width / (float) height;
        } else {
            ratio = height / (float) width;
        }
        LogUtils.D("wh ratio = " + ratio);
        return ratio;
    }

    /**
     * 获取设备标识，由设备信息生成
     *
     * @return 设备标识
     */

    public static String getDeviceIdentifiers() {
        return generateDeviceIdentifiers();

    }

    private static String generateDeviceIdentifiers() {
        // Each Build field contributes the last digit of its length (for SUPPORTED_ABIS, the last
        // digit of the number of ABIs), giving "35" followed by 13 digits; a BOARD of length 13,
        // for example, adds 3.
        String m_szDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.SUPPORTED_ABIS.length % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;

        // The two hashes fill the high and low 64 bits of the UUID, each int sign-extended. The
        // result therefore repeats for the same build values and is shared by every device whose
        // values match.
        return new UUID(m_szDevIDShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getDeviceIdByGooglePlay(Context context) {
        // Returns the cached ID once a fetch has succeeded.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        try {
            // The fetch completes asynchronously, so the first call normally returns the empty
            // string and only a later call sees the ID. A failed fetch is not reported and leaves
            // the cache empty.
            AppSet.getClient(context)
                    .getAppSetIdInfo()
                    .addOnSuccessListener(appSetIdInfo -> {
                        deviceId = appSetIdInfo.getId();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    public static void getDeviceIdByGooglePlay(final Context context, Callback callback) {
        // The worker thread only starts the request. The callback is always posted to the main
        // handler, including when starting the request throws.
        new Thread(() -> {
            try {
                AppSet.getClient(context)
                        .getAppSetIdInfo()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // This variant does not update the cached deviceId.
                                application.getMainHandler().post(() -> callback.onSuccess(task.getResult().getId()));
                            } else {
                                application.getMainHandler().post(() -> callback.onFailed("Google app set id get failed."));
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                application.getMainHandler().post(() -> callback.onFailed(e.getMessage()));
            }
        }).start();
    }

    public interface Callback {
        void onSuccess(String id);
        void onFailed(String message);
    }
}

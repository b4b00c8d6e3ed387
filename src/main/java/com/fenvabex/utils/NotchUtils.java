package com.fenvabex.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import com.fenvabex.utils.notch.HuaweiNotchScreen;
import com.fenvabex.utils.notch.INotchScreen;
import com.fenvabex.utils.notch.OPPONotchScreen;

import java.util.List;

/**
 * The screen's notch: Huawei and OPPO tell it through their own interfaces, other devices through
 * the platform's display cutout (Android P and later; none before). The cutout is known once the
 * window is attached.
 */
public class NotchUtils implements INotchScreen {

    private static NotchUtils sInstance;
    private final INotchScreen mVendorNotch;

    private NotchUtils() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei")) {
            mVendorNotch = new HuaweiNotchScreen();
        } else if (manufacturer.contains("oppo")) {
            mVendorNotch = new OPPONotchScreen();
        } else {
            mVendorNotch = null;
        }
    }

    public static synchronized NotchUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NotchUtils();
        }
        return sInstance;
    }

    @Override
    public boolean isNotchScreen(Window window) {
        if (mVendorNotch != null) {
            return mVendorNotch.isNotchScreen(window);
        }
        return getCutoutRect(window) != null;
    }

    @Override
    public Rect getNotchProperties(Window window) {
        if (mVendorNotch != null) {
            return mVendorNotch.getNotchProperties(window);
        }
        return getCutoutRect(window);
    }

    /**
     * The first of the cutout's rects, or null without one.
     */
    private static Rect getCutoutRect(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        List<Rect> rects = cutout.getBoundingRects();
        return rects.isEmpty() ? null : rects.get(0);
    }
}

/*
 * Detects a display cutout through a package manager system feature and reads its bounds from a
 * system property string fetched reflectively. getNotchProperties parses that string as two
 * comma-separated points joined by a colon, the left-top and the right-bottom corner. It swaps
 * each point's coordinates when the configuration is not portrait. Every failure ends in false or
 * null instead of an exception.
 */
package com.fenvabex.utils.notch;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * The type Oppo notch screen.
 */
public class OPPONotchScreen implements INotchScreen {

    public boolean isNotchScreen(Window window) {
        try {
            PackageManager pm = window.getContext().getPackageManager();
            // Any throwable from the package manager is treated as no cutout.
            return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable ignore) {
            return false;
        }
    }

    public Rect getNotchProperties(Window window) {
        try {
            String ret = getScreenValue();
            // An empty value skips parsing and gives null, and so does a malformed one, because
            // index and number errors are caught below.
            if (!TextUtils.isEmpty(ret)) {
                // For the value 324,0:756,80 in portrait the result is Rect(324, 0, 756, 80), and
                // in landscape each pair is swapped, giving Rect(0, 324, 80, 756).
                String[] split = ret.split(":");
                String[] leftFaceArr = split[0].split(",");
                String[] rightFaceArr = split[1].split(",");
                int left, top, right, bottom;
                if (NotchCalculate.isPortrait(window.getContext())) {
                    left = Integer.parseInt(leftFaceArr[0]);
                    top = Integer.parseInt(leftFaceArr[1]);
                    right = Integer.parseInt(rightFaceArr[0]);
                    bottom = Integer.parseInt(rightFaceArr[1]);
                } else {
                    left = Integer.parseInt(leftFaceArr[1]);
                    top = Integer.parseInt(leftFaceArr[0]);
                    right = Integer.parseInt(rightFaceArr[1]);
                    bottom = Integer.parseInt(rightFaceArr[0]);
                }
                return new Rect(left, top, right, bottom);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String getScreenValue() {
        try {
            // SystemProperties is not in the public SDK, so it is looked up by name and the lint
            // warning is suppressed.
            @SuppressLint("PrivateApi") Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            // SystemProperties.get is static. Any failure returns "", which getNotchProperties
            // treats as no notch.
            return (String) (method.invoke(null, "ro.oppo.screen.heteromorphism"));
        } catch (Throwable ignore) {
            return "";
        }
    }

}

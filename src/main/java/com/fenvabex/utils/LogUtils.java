/*
 * Thin wrappers over android.util.Log that put every message under one fixed tag, so the logs can
 * be filtered together.
 */
package com.fenvabex.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "WJUtilsAndroid";

    private LogUtils() {
    }

    public static void D(String msg) {
        Log.d(TAG, msg);
    }

    public static void W(String msg) {
        Log.w(TAG, msg);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }
}

/*
 * Turns a string, or a string resource, into a short toast posted to the main looper with the
 * application context.
 */
package com.fenvabex.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(int resId) {
        // The resource is resolved on the calling thread, then shown through the text overload.
        show(UtilsContentProvider.context.getString(resId));
    }

    public static void show(String text) {
        // A new Handler on the main looper per call, so a background thread can ask without a
        // Looper of its own.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(UtilsContentProvider.context, text, Toast.LENGTH_SHORT).show());
    }
}

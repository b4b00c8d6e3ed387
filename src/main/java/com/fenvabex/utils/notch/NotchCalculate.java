/*
 * Turns a cutout's width and height into screen coordinates, assuming it is centred on the short
 * edge that is on top in portrait. calculateNotchRect reads the full display size and the
 * orientation of the current configuration. It lays the rectangle along the top edge in portrait,
 * or along the left edge in landscape.
 */
package com.fenvabex.utils.notch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

class NotchCalculate {

    /**
     * Calculate notch rect notch rect.
     *
     * @param context the context
     * @param width   notch的长度
     * @param height  notch的高度
     * @return the notch rect
     */
    static Rect calculateNotchRect(Context context, int width, int height) {
        int[] screenSize = getScreenSize(context);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        int left, top, right = 0, bottom = 0;
        // Portrait example: a screen 1080 wide with a 200x80 cutout gives left 440, top 0, right
        // 640, bottom 80.
        if (isPortrait(context)) {
            left = (screenWidth - width) / 2;
            top = 0;
            right = left + width;
            bottom = height;
        } else {
            // In landscape the cutout width runs down the left edge and its height becomes the
            // horizontal depth: a screen 1080 high with a 200x80 cutout gives Rect(0, 440, 80,
            // 640).
            left = 0;
            top = (screenHeight - width) / 2;
            right = height;
            bottom = top + width;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Is portrait.
     *
     * @param context the context
     * @return the boolean
     */
    static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Gets screen size.
     *
     * @param context the context
     * @return the screen size
     */
    private static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // These plain metrics are kept only if the reflective getRealSize call fails; otherwise
        // the real size, system bar areas included, replaces them.
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        try {
            Point point = new Point();
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Throwable e) {
        }
        return new int[]{screenWidth, screenHeight};
    }
}

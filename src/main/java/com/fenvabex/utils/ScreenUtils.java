/*
 * Reads screen orientation, pixel size, aspect ratio and density through the platform window and
 * resource APIs, as static helpers that keep no state of their own. The methods without parameters
 * use the context held in UtilsContentProvider, so that context must be set before they are
 * called, while the Activity overloads need a live activity instead. Pixel sizes come from the
 * default display's real metrics, but the aspect check uses its plain metrics.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

@Deprecated
public final class ScreenUtils {
    /**
     * Returns 0 only for the four landscape request modes and 1 for everything else, including
     * unspecified or sensor modes that may still display in landscape.
     */
    public static int getActivityScreenOrientation(Activity activity) {
        // getRequestedOrientation gives what the activity asked for, from the manifest or
        // setRequestedOrientation, not how the display is rotated right now.
        int ori = activity.getRequestedOrientation();
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == ori || ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == ori || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == ori
                || ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE == ori) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the raw ActivityInfo.SCREEN_ORIENTATION_* request constant, so callers can tell
     * reverse landscape from landscape, which the method above folds into 0.
     */
    public static int getActivityScreenAccurateOrientation(Activity activity) {
        return activity.getRequestedOrientation();
    }

    public static Point getScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the areas under the system bars, and its width and height follow
        // the current rotation, so a 1080x2340 panel held in landscape gives Point(2340, 1080).
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenWidth  = dm.widthPixels;     // 屏幕宽（像素，如：480px）
        int screenHeight = dm.heightPixels;    // 屏幕高（像素，如：800px）
        return new Point(screenWidth, screenHeight);
    }

    public static Point getScreenMetrics() {
        WindowManager windowManager = (WindowManager) UtilsContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
        // With no window service the result is Point(0, 0) rather than null, so callers must read
        // zero as unknown.
        if (windowManager == null) {
            return new Point();
        }
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int screenWidth  = dm.widthPixels;     // 屏幕宽（像素，如：480px）
        int screenHeight = dm.heightPixels;    // 屏幕高（像素，如：800px）
        return new Point(screenWidth, screenHeight);
    }

    public static Point getNotchSize()
    {
        return new Point();
    }

    public static boolean hasNotchInScreen() {
        return false;
    }


    public static boolean isAllScreenDevice() {
        WindowManager windowManager = (WindowManager) UtilsContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Unlike getRealMetrics above, getMetrics may leave out system decoration areas, so this
        // ratio is taken over the size the app can use.
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        float ratio = 0.0f;
        // Dividing the longer side by the shorter one gives the same ratio in either rotation:
        // 1080x2160 gives 2.0 and passes, while 1080x1920 gives about 1.78 and falls below the 1.8
        // threshold.
        if (width > height) {
            ratio = (float)width / height;
        }
        else{
            ratio = (float)height / width;
        }
        Log.d("utils", "ratio is " + ratio);
        if (ratio >= 1.8f){
            return true;
        }
        else {
            return  false;
        }
    }

    public static float  getScreenDensityDpi(){
        Resources resources = UtilsContentProvider.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is an int widened to float, and it equals density times 160, so a density of
        // 3.0 gives 480.
        return metrics.densityDpi;
    }

    public static float  getScreenDensity(){
        Resources resources = UtilsContentProvider.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.density;
    }
}

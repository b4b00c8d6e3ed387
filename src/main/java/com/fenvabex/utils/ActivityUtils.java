/*
 * Static helpers for screen density, requested orientation, real display size, intent resolution
 * checks and toggling immersive mode. The density, metrics and intent checks read the static
 * context held by UtilsContentProvider, so that field must be set before they are called. The
 * orientation and immersive helpers use only the Activity passed in.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.List;

public final class ActivityUtils {
    private static final String TAG = "AndroidBarUtils";

    /**
     * 获取异形屏尺寸，如凹槽，刘海等
     *
     * @return Point 长宽尺寸
     */
    public static Point getNotchSize() {
        return new Point();
    }

    /**
     * Both density getters read the DisplayMetrics of the resources. densityDpi is an integer
     * dots-per-inch value widened to float, while density is the dp-to-px scale factor.
     */
    public static float getScreenDensityDpi() {
        DisplayMetrics displayMetrics = UtilsContentProvider.context.getResources().getDisplayMetrics();
        return displayMetrics.densityDpi;
    }

    public static float getScreenDensity() {
        DisplayMetrics displayMetrics = UtilsContentProvider.context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * 获取屏幕默认方向
     *
     * @return 0-横屏   1-其他
     */
    public static int getScreenOrientation(Activity activity) {
        // Based on the requested orientation, not the current one. Only the three landscape
        // constants give 0, so portrait, unspecified and sensor-driven requests all give 1.
        final int orientation = activity.getRequestedOrientation();
        return orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ?
                1 : 0;

    }

    /**
     * 获取屏幕当前更精确方向
     */
    public static int getScreenAccurateOrientation(Activity activity) {
        // Returns the raw ActivityInfo constant, for example SCREEN_ORIENTATION_UNSPECIFIED when
        // the activity requested none.
        return activity.getRequestedOrientation();
    }

    public static DisplayMetrics getScreenMetrics() {
        WindowManager windowManager = (WindowManager) UtilsContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the caller gets a DisplayMetrics whose sizes are all zero.
        if (windowManager == null) {
            return new DisplayMetrics();
        }
        DisplayMetrics dm = new DisplayMetrics();
        // 获取包含系统装饰在内的真实屏幕尺寸
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }


    /**
     * 判断是否存在 Activity
     *
     * @param intent
     * @return true-存在   false-不存在
     */
    public static boolean specifiedActivityAvailable(@NonNull final Intent intent) {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can launch. The result is true when at least one of them
        // matches.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo == null || resInfo.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否存在 Activity
     *
     * @param intent
     * @param flags  参考 PackageManager 中的 Flag 信息
     * @return true-存在   false-不存在
     */
    public static boolean specifiedActivityAvailable(@NonNull final Intent intent, int flags) {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        // Same check as above, except that the caller's flags decide which matches count.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, flags);
        if (resInfo == null || resInfo.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 隐藏底部虚拟键
     *
     * @param activity
     */
    public static void hideNavigationBar(Activity activity) {
        // Toggles rather than sets. Each of the three flags is flipped with XOR, so calling this
        // twice restores the original state. Starting with none of them set, all three become set;
        // if only FULLSCREEN was set, it is cleared while the other two become set.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

        if (isImmersiveModeEnabled) {
            Log.i("", "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // 切换沉浸模式相关标志
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    public static boolean hasNotchInScreen() {
        return false;
    }
}

/*
 * Game-side helpers for launching AppActivity, hiding system bars, detecting a Unity runtime and
 * opening links. openUrl routes each link: one containing "|||" opens in an in-app
 * WebDialogFragment, and a market link goes through openAppMarket, which picks a store package
 * from the FENVABEX_CHANNEL metadata value. Any other link goes to a plain ACTION_VIEW intent. A
 * missing target activity surfaces as ActivityNotFoundException, which openUrl and openWebUrl
 * swallow.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.fenvabex.AppActivity;
import com.fenvabex.dialog.WebDialogFragment;

public final class GameUtils {
    private static boolean UNITY_GAME;

    static {
        // Detected once when the class loads: the game counts as Unity only if the UnityPlayer
        // class can be found.
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            UNITY_GAME = true;
        } catch (ClassNotFoundException e) {
            UNITY_GAME = false;
        }
    }

    public static void startAppActivity(Activity activity) {
        Intent intent = new Intent(activity, AppActivity.class);
        activity.startActivity(intent);
    }

    public static void hideWindowNavigationBar(Window window) {
        if (window != null) {
            // Before Android 11 the legacy visibility flags are set outright, not toggled. The
            // early return keeps newer versions on the insets-controller path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
                return;
            }

            // Lets content draw behind the bars before they are hidden.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                // 隐藏系统栏
                controller.hide(WindowInsetsCompat.Type.systemBars());
                // 设置上下滑出系统栏时的行为
                controller.setSystemBarsBehavior(
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        }
    }

    public static boolean isUnityGame() {
        return UNITY_GAME;
    }

    public static void sendMessageToThirdApp() {
    }

    public static void openUrl(Activity activity, String url) {
        String[] urls = url.split("\\|\\|\\|");
        if (urls.length > 1) {
            openInInnerWindow(activity, "", urls[0]);
            return;
        }

        try {
            if (url.startsWith("appmarket")) {
                url = url.replaceFirst("appmarket", "market");
            }

            if (url.startsWith("market")) {
                openAppMarket(activity, url);
            } else {
                openWebUrl(activity, url);
            }
        } catch (ActivityNotFoundException exception) {}
    }

    private static void openInInnerWindow(Activity activity, String title, String url) {
        // Uses the platform android.app FragmentManager, not the AndroidX one.
        FragmentManager fm = activity.getFragmentManager();
        WebDialogFragment.show(fm, title, url);
    }

    public static void openWebUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK lets a non-Activity context start the viewer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {}
    }

    public static void openAppMarket(Context context, String url) throws ActivityNotFoundException {
        // A switch on a null String throws NullPointerException, so FENVABEX_CHANNEL must resolve to
        // a string.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        switch (channel) {
            case "HUAWEI":
            case "HUAWEI_GAME":
                toHuaweiAppStore(context, url);
                break;
            case "OPPO":
            case "OPPO_APP":
                toOppoAppStore(context, url);
                break;
            case "XIAOMI":
                toXiaomiAppStore(context, url);
                break;
            case "VIVO":
                toVivoAppStore(context, url);
                break;
            default:
                toDefaultAppStore(context, url);
        }
    }

    /**
     * setPackage limits resolution to that one store. If the store is not installed, the call
     * throws ActivityNotFoundException instead of falling back to another app; the same holds for
     * the Vivo, Oppo and Xiaomi variants.
     */
    private static void toHuaweiAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.huawei.appmarket");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toVivoAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.bbk.appstore");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toOppoAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String target = url + "&caller=" + context.getPackageName();
        String packageName = "com.heytap.market";
        try {
            // Targets com.heytap.market when it is installed and com.oppo.market otherwise; if
            // neither exists, startActivity throws to the caller.
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageName = "com.oppo.market";
        }
        intent.setPackage(packageName);
        intent.setData(Uri.parse(target));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toXiaomiAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.market");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toDefaultAppStore(Context context, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No package is set, so the system resolves the market link to any app that handles it.
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Helpers for the promotion screens: a locale check, an installed-app check, window flags for
 * immersive or non-focusable windows, link opening by link type, and an MD5 hex signature. openUrl
 * sends store links to openAppMarket. openAppMarket reads the channel meta-data and chooses a
 * store-specific or generic view intent. Store helpers throw ActivityNotFoundException up to
 * openUrl, which shows a toast. Web links fail silently instead.
 */
package com.fenvabex.libpromo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.R;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ToastUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class PromoteUtils {

    private static final String TAG = "promo";

    /**
     * These values are compared with the linkType argument in openUrl. Any other value only logs a
     * warning.
     */
    private static final String LINK_TYPE_DOWNLOAD = "download";
    private static final String LINK_TYPE_APP_STORE = "app";
    private static final String LINK_TYPE_WEB_PAGE = "url";

    public static boolean isChineseLocale() {
        // Only the language code is compared, so both zh-CN and zh-TW count as Chinese.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static boolean isAlreadyInstall(String packageName) {
        // Returns true only when the package has a launcher activity. An installed package with no
        // launcher entry gives false.
        PackageManager manager = PromoteSDK.getContext().getPackageManager();
        Intent installedApp = manager.getLaunchIntentForPackage(packageName);
        return installedApp != null;
    }

    public static void hideWindowNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // Stable fullscreen layout lets content sit behind the bars without re-layout.
        // Hide-navigation with sticky immersive keeps the bar hidden, and a swipe shows it only
        // briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // This replaces the whole visibility flag set rather than adding to the flags already set.
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Sets FLAG_NOT_FOCUSABLE, so this window takes no input focus; touches still reach it.
     */
    public static void setWindowNotRequestFocus(Window window) {
        if (window == null) {
            return;
        }
        // Using the same value for flag and mask sets just this one bit and leaves the other
        // window flags as they are.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Clears the flag set by setWindowNotRequestFocus, so the window takes focus again.
     */
    public static void setWindowRequestFocus(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void openUrl(String url, String linkType) {
        // A String switch throws NullPointerException when linkType is null.
        switch (linkType) {
            case LINK_TYPE_APP_STORE:
                try {
                    openAppMarket(PromoteSDK.getContext(), url);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(R.string.promote_failed_open_app_store);
                }
                break;
            case LINK_TYPE_WEB_PAGE:
                openWebUrl(PromoteSDK.getContext(), url);
                break;
            case LINK_TYPE_DOWNLOAD:
                // Download links are not opened. The user sees the same toast as a failed store
                // launch.
                ToastUtils.show(R.string.promote_failed_open_app_store);
                Log.w("PromoteAd", "Video inter open link is download");
                break;
            default:
                Log.w("PromoteAd", "Video inter open link failed. UnKnow link type.");
                break;
        }
    }

    public static void openWebUrl(Context cxt, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because the SDK context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app can handle the URI, the exception is swallowed and nothing is shown to the
            // user.
            cxt.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * 打开应用市场指定应用的页面
     * 支持大部分常用的应用市场，如果机型自带应用市场与渠道不符，默认为渠道应用市场
     *
     * @param cxt 上下文
     * @param url 应用市场 url
     * @throws ActivityNotFoundException 如果没有找到应用市场 则回抛出异常
     */
    public static void openAppMarket(Context cxt, String url) throws ActivityNotFoundException {
        // The FENVABEX_CHANNEL meta-data picks the store. A null value would make the switch throw
        // NullPointerException. Unlisted channels fall through to any handler of the URI.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        switch (channel) {
            case "HUAWEI":
            case "HUAWEI_GAME":
                toHuaweiAppStore(cxt, url);
                break;
            case "VIVO":
                toVivoAppStore(cxt, url);
                break;
            case "OPPO":
            case "OPPO_APP":
                toOppoAppStore(cxt, url);
                break;
            case "XIAOMI":
                toXiaomiAppStore(cxt, url);
                break;
            default:
                toDefaultAppStore(cxt, url);
                break;
        }
    }

    /**
     * 打开华为应用市场
     *
     * @param cxt 上下文
     * @param url 应用市场 url
     * @throws ActivityNotFoundException 如果没有找到应用市场 则回抛出异常
     */
    private static void toHuaweiAppStore(Context cxt, String url) throws ActivityNotFoundException {
        String packageName = "com.huawei.appmarket";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // setPackage limits resolution to this one store. If that store is absent, startActivity
        // throws, and openUrl catches the exception and shows a toast.
        intent.setPackage(packageName);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //没有在 Manifest 中声明 package 或包名时，触发 ActivityNotFoundException 异常
        cxt.startActivity(intent);
    }

    /**
     * 打开 Vivo 应用市场
     *
     * @param cxt 上下文
     * @param url 应用市场 url
     * @throws ActivityNotFoundException 如果没有找到应用市场 则回抛出异常
     */
    private static void toVivoAppStore(Context cxt, String url) throws ActivityNotFoundException {
        String packageName = "com.bbk.appstore";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(packageName);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //没有在 Manifest 中声明 package 或包名时，触发 ActivityNotFoundException 异常
        cxt.startActivity(intent);
    }

    /**
     * 打开 Oppo 应用市场
     *
     * @param cxt 上下文
     * @param url 应用市场 url
     * @throws ActivityNotFoundException 如果没有找到应用市场 则回抛出异常
     */
    private static void toOppoAppStore(Context cxt, String url) throws ActivityNotFoundException {
        String packageName = "com.heytap.market";
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        String returnParameter = "&caller=" + cxt.getPackageName();
        url = url + returnParameter;

        try {
            // This probes for the primary package and falls back to the second name only if the
            // primary is not installed. The fallback is not probed, so if neither package is
            // installed, startActivity throws.
            cxt.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageName = "com.oppo.market";
        }

        intent.setPackage(packageName);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //没有在 Manifest 中声明 package 或包名时，触发 ActivityNotFoundException 异常
        cxt.startActivity(intent);
    }

    /**
     * 打开小米应用市场
     *
     * @param cxt 上下文
     * @param url 应用市场 url
     * @throws ActivityNotFoundException 如果没有找到应用市场 则回抛出异常
     */
    private static void toXiaomiAppStore(Context cxt, String url) throws ActivityNotFoundException {
        String packageName = "com.xiaomi.market";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(packageName);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //没有在 Manifest 中声明 package 或包名时，触发 ActivityNotFoundException 异常
        cxt.startActivity(intent);
    }

    private static void toDefaultAppStore(Context cxt, String url) throws ActivityNotFoundException {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // No package is set, so the system resolves any handler for the URI and may offer a
        // chooser.
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    /**
     * Returns the MD5 of the input as lowercase hex, or null if MD5 is unavailable.
     */
    public static String getSign(String entity) {
        String sign = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            byte[] msgDigest = digest.digest(entity.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : msgDigest) {
                // The mask maps a signed byte to 0..255. For example, -1 becomes 255, which gives
                // "ff"; without the mask it would give "ffffffff".
                int v = b & 0xFF;
                String hexString = Integer.toHexString(v);
                // This pads single-digit values, so 10 gives "a" and then "0a". Sixteen digest
                // bytes therefore always give 32 characters.
                if (hexString.length() == 1) {
                    sb.append(0);
                }
                sb.append(hexString);
            }
            sign = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sign;
    }
}

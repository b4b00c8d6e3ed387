/*
 * Reads the app's own package name and version through the context that UtilsContentProvider
 * keeps. It works only after that provider's onCreate has run.
 */
package com.fenvabex.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    public static String getPackageName() {
        return UtilsContentProvider.context.getPackageName();
    }

    private static PackageInfo packageInfo() {
        try {
            return UtilsContentProvider.context.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an empty PackageInfo is returned instead of throwing, so
            // getVersionCode gives 0 and getVersionName gives null.
            return new PackageInfo();
        }
    }

    public static long getVersionCode() {
        return packageInfo().getLongVersionCode();
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }
}

/*
 * Looks up manifest meta-data through the context that UtilsContentProvider keeps. Each call asks
 * the PackageManager anew; nothing is cached.
 */
package com.fenvabex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application's manifest meta-data. An absent key reads as "" or false.
 */
public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    private static Bundle metaData() {
        try {
            ApplicationInfo info = UtilsContentProvider.context.getPackageManager()
                    .getApplicationInfo(UtilsContentProvider.context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so an empty Bundle stands
            // in and every key reads as absent.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getStringValue(String key) {
        Object value = metaData().get(key);
        // Any stored type is turned into text; e.g. an integer value 123 becomes "123".
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getBooleanValue(String key) {
        Object value = metaData().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Non-boolean values go through parseBoolean, which accepts only "true" in any letter
        // case; e.g. "yes" or an integer 1 reads as false.
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }
}

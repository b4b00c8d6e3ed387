/*
 * Wraps SharedPreferences with one cached instance per file name, opened through the application
 * context that UtilsContentProvider keeps. Writes go through apply, so they show in memory at once
 * and reach disk in the background.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shared preferences: the default file, or a named one.
 */
public final class SPUtils {
    private static final String DEFAULT_NAME = "fenvabex_sp";
    /**
     * Accessed only inside the synchronized getInstance; entries are never removed, so each name
     * keeps one instance for the life of the process.
     */
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();
    private final SharedPreferences sp;

    /**
     * MODE_PRIVATE keeps the file readable and writable only by this app.
     */
    private SPUtils(String name) {
        sp = UtilsContentProvider.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /**
     * Synchronized, so two threads asking for the same new name still share one instance.
     */
    public static synchronized SPUtils getInstance(String name) {
        SPUtils instance = INSTANCES.get(name);
        if (instance == null) {
            instance = new SPUtils(name);
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public void put(String key, String value) {
        // Each put opens its own editor and applies it, so several puts are separate writes, not
        // one batch.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }

    public String getString(String key) {
        // An absent key reads as "", not null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        // The returned set must not be modified, per the SharedPreferences contract.
        return sp.getStringSet(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}

/*
 * Exists to capture the application context at startup in a static field that the other utils
 * read. Its query, insert, update and delete methods return null or 0 and store nothing.
 */
package com.fenvabex.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created by the system before Application.onCreate; it only keeps the application context for
 * the static utils.
 */
public class UtilsContentProvider extends ContentProvider {
    /**
     * Null until onCreate runs, so a util called before that fails on this field.
     */
    public static Context context;

    @Override
    public boolean onCreate() {
        // The application context, not the provider's own, so the static field outlives no
        // shorter-lived object.
        context = getContext().getApplicationContext();
        // true tells the system that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

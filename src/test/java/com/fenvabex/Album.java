/*
 * Acts as an in-memory media store under Robolectric. insert gives each row a temp file and an id
 * equal to its index, and openFile hands out that file. update merges column values and prints the
 * publish line once IS_PENDING is cleared. Query, type and delete answer nothing.
 */
package com.fenvabex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's album (MediaStore) for the tests and the start: keeps each picture's row and the
 * bytes written into it, and prints "album> NAME TYPE BYTES" when a picture is published.
 */
public class Album extends ContentProvider {
    /**
     * Row index, file index and the id in the row's URI are the same number.
     */
    public final List<ContentValues> rows = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    /** Installs the album as the device's media store. */
    public static Album install() {
        // Registered under MediaStore.AUTHORITY, so content resolver calls on media store URIs
        // reach this instance.
        return Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY).get();
    }

    /** The bytes written into the picture of that row. */
    public long bytes(int row) {
        return files.get(row).length();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            File file = File.createTempFile("album", ".jpg");
            file.deleteOnExit();
            files.add(file);
        } catch (IOException e) {
            // A failed temp file returns null before either list grows, which keeps rows and files
            // aligned by index.
            return null;
        }
        rows.add(new ContentValues(values));
        // The first insert yields id 0 and the second id 1, appended to the given URI.
        return ContentUris.withAppendedId(uri, rows.size() - 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int row = (int) ContentUris.parseId(uri);
        rows.get(row).putAll(values);
        // Integer.valueOf(0).equals also covers an update without IS_PENDING: getAsInteger gives
        // null there, and nothing is printed.
        if (Integer.valueOf(0).equals(values.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
            System.out.println("album> " + rows.get(row).getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + " "
                    + rows.get(row).getAsString(MediaStore.MediaColumns.MIME_TYPE) + " " + bytes(row));
        }
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "w" or "rw", is turned into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}

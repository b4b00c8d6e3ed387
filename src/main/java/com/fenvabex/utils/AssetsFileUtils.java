/*
 * Checks for and reads files in the APK's assets, by paths relative to the assets folder. Both
 * methods open the asset and close it through try-with-resources.
 */
package com.fenvabex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetsFileUtils {

    private AssetsFileUtils() {
    }

    public static boolean assetsFileIsExist(Context context, String fileName) {
        // Existence is tested by opening the file, so any IOException, not only a missing file,
        // counts as absent.
        try (InputStream ignored = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String readFiles(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks; a 10000-byte file takes reads of 4096, 4096 and 1808
            // bytes, then -1.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded as UTF-8 only once all of them are in, so a multi-byte character
            // split across two chunks stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return "";
        }
    }
}

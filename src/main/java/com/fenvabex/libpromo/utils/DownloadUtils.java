package com.fenvabex.libpromo.utils;

import android.content.Context;

import com.fenvabex.libpromo.PromoteSDK;

import java.io.File;

/**
 * The folder promoted downloads are kept in.
 */
public final class DownloadUtils {

    private static final String DOWNLOAD_DIC = "promote_download";

    private DownloadUtils() {
    }

    /**
     * Deletes the files left in the download folder by earlier runs.
     */
    public static void cleanUpDownloadDic() {
        Context context = PromoteSDK.getContext();
        if (context == null) {
            return;
        }
        File[] files = new File(context.getFilesDir(), DOWNLOAD_DIC).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}

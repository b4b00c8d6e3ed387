/*
 * Holds a shared package manager and a thread-safe list of package names, and queues work on one
 * background thread. The static initializer takes the package manager from the SDK context when
 * there is one, then queues an update. Calling destroy stops the executor and drops the manager,
 * so later update calls are refused by the executor.
 */
package com.fenvabex.libpromo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvabex.libpromo.PromoteSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PackagesUtils {

    private static PackageManager packageManager = null;

    private static List<String> installedPackage = new CopyOnWriteArrayList<>();

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        Context promoContext = PromoteSDK.getContext();
        if (promoContext != null) {
            packageManager = promoContext.getPackageManager();
        }
        updateInstalledPackageList();
    }

    public static void destroy() {
        executor.shutdown();
        packageManager = null;
    }

    public static void updateInstalledPackageList() {
        executor.execute(() -> {
            // This check runs on the executor thread, so it reads the manager as it is when the
            // task runs, not as it was when the task was queued.
            if (packageManager == null) {
                return;
            }
            PromoteSDK.privacyPolicyGranted();
        });
    }

    public static List<String> getInstalledGame() {
        // Returns the shared list itself, so callers see later changes to it.
        return installedPackage;
    }
}

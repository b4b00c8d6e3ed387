package com.fenvabex.libpromo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.utils.PackagesUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the cross-promotion library: keeps the application context and start time and
 * listens for promote messages and package changes.
 */
public final class PromoteSDK {

    private static boolean debug;
    private static Context context;
    private static long initTime;
    private static HttpProxyCacheServer proxy;

    private PromoteSDK() {
    }

    public static void setDebugModule(boolean debugModule) {
        debug = debugModule;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void init(Application application) {
        context = application;
        initTime = System.currentTimeMillis();
        LocalBroadcastReceiverManager.getInstance().registerLocalBroadcast(application);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Milliseconds since the epoch when init ran, sent as the launch time.
     */
    public static long getInitTime() {
        return initTime;
    }

    /**
     * The video cache proxy, created on first use; null before init.
     */
    public static synchronized HttpProxyCacheServer getProxy() {
        if (proxy == null && context != null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }

    /**
     * Meta-data "promote.large_moregame_button" picks the large floating more-game button.
     */
    public static boolean isEnableLargeMoreGameButton() {
        return MetaDataUtils.getBooleanValue("promote.large_moregame_button");
    }

    /**
     * With the privacy policy granted, reads the apps the user installed, other than this one, into
     * PackagesUtils.getInstalledGame(). PackagesUtils' refresh runs it off the main thread.
     */
    public static void privacyPolicyGranted() {
        List<String> now = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(context.getPackageName())) {
                now.add(info.packageName);
            }
        }
        List<String> installed = PackagesUtils.getInstalledGame();
        installed.retainAll(now);
        for (String packageName : now) {
            if (!installed.contains(packageName)) {
                installed.add(packageName);
            }
        }
    }
}

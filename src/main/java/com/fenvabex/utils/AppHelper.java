/*
 * Keeps a static list of live activities, fed by lifecycle callbacks, so that exitApp can finish
 * each one and then end the process. init must run with the Application before the activities it
 * should know are created, because an activity created before registration is never added to the
 * list.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the app's live activities, so that the app can be left from anywhere.
 */
public final class AppHelper {
    /**
     * Holds strong references until onActivityDestroyed removes them. The list is not
     * synchronized; lifecycle callbacks arrive on the main thread.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private AppHelper() {
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every activity, then ends the process.
     */
    public static void exitApp() {
        // Loops over a copy, so removals from ACTIVITIES while the loop runs cannot disturb it.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
        // finish only schedules the activities to close, and the process is killed right away
        // after it, so their onDestroy may not run.
        Process.killProcess(Process.myPid());
    }
}

/*
 * Receives package install and removal broadcasts plus this library's own promote action, and fans
 * them out to registered listeners. A package change first refreshes the installed-package list. A
 * promote intent passes its int sub-action and serializable payload to each message listener.
 * Afterwards, any intent carrying a data URI has its package name extracted: an install is tracked
 * through PromoteTracker, then package listeners get onAdded, and a removal gives onRemoved.
 */
package com.fenvabex.libpromo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvabex.libpromo.IPackageChangeListener;
import com.fenvabex.libpromo.IPromoteMessageListener;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PackagesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastReceiver extends BroadcastReceiver {
    /**
     * Action used both by the manager's intent filter and by its sendMessage.
     */
    public final static String ACTION_PROMOTE = "promo.action.PROMOTE";

    private static final String PROMOTE_TAG = "PromoteAd";

    /**
     * Plain lists: adding one listener twice makes it fire twice, and each remove drops only one
     * occurrence.
     */
    private List<IPackageChangeListener> packageChangeListeners = new ArrayList<>();
    private List<IPromoteMessageListener> promoteMessageListeners = new ArrayList<>();

    public void addPackageChangeListener(IPackageChangeListener listener) {
        if (listener != null) {
            packageChangeListeners.add(listener);
        }
    }

    public void removePackageChangeListener(IPackageChangeListener listener) {
        if (listener != null) {
            packageChangeListeners.remove(listener);
        }
    }

    public void addPromoteMessageListener(IPromoteMessageListener listener) {
        if (listener != null) {
            promoteMessageListeners.add(listener);
        }
    }

    public void removePromoteMessageListener(IPromoteMessageListener listener) {
        if (listener != null) {
            promoteMessageListeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PromoteSDK.isDebug()) {
            Log.d(PROMOTE_TAG, "onReceive action = " + action);
        }
        // Intents without an action are ignored before any list or listener is touched.
        if (action == null) {
            return;
        }

        //App installed or uninstalled, then update the installed package list
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            PackagesUtils.updateInstalledPackageList();

        } else if (action.equals(ACTION_PROMOTE)) {
            // Falls back to -1 when the sender put no "action" extra.
            int subAction = intent.getIntExtra("action", -1);
            Serializable data = intent.getSerializableExtra("data");

            //Pass the message to listeners
            for (IPromoteMessageListener listener : promoteMessageListeners) {
                listener.onReceived(subAction, data);
            }
        }

        // Promote intents also carry a data URI, but the action checks below only match package
        // events, so they notify no package listener here.
        if (intent.getData() != null) {
            // For the URI "package:com.example.app" the scheme-specific part is "com.example.app".
            String packageName = intent.getData().getSchemeSpecificPart();
            //App installed
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                //Track install event
                PromoteTracker.trackInstalledEvent(packageName);
                //Notify listeners
                for (IPackageChangeListener listener : packageChangeListeners) {
                    listener.onAdded(packageName);
                }
            }
            //App uninstalled
            else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                //Notify listeners
                for (IPackageChangeListener listener : packageChangeListeners) {
                    listener.onRemoved(packageName);
                }
            }
        }
    }
}

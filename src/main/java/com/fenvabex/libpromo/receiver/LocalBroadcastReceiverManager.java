/*
 * Process-wide singleton that owns one static LocalBroadcastReceiver and registers it for the
 * promote action and for package install and removal. sendMessage builds a promote intent for this
 * app's package, and the listener methods delegate to the receiver. Messages reach listeners only
 * while the receiver is registered through registerLocalBroadcast.
 */
package com.fenvabex.libpromo.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.fenvabex.libpromo.IPackageChangeListener;
import com.fenvabex.libpromo.IPromoteMessageListener;
import com.fenvabex.libpromo.PromoteSDK;

import java.io.Serializable;

public final class LocalBroadcastReceiverManager {
    private static final String PROMOTE_TAG = "PromoteAd";

    /**
     * One receiver for the whole process, so listeners added here survive unregister and register
     * cycles.
     */
    private static final LocalBroadcastReceiver RECEIVER = new LocalBroadcastReceiver();
    private static final LocalBroadcastReceiverManager INSTANCE = new LocalBroadcastReceiverManager();

    public static LocalBroadcastReceiverManager getInstance() {
        return INSTANCE;
    }

    private LocalBroadcastReceiverManager() {
    }

    public void registerLocalBroadcast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalBroadcastReceiver.ACTION_PROMOTE);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // With a data scheme set, the filter matches only intents whose data URI uses "package",
        // which is why sendMessage attaches such a URI.
        filter.addDataScheme("package");

        // From API 33 the receiver is registered as not exported; below it, only senders holding
        // this app's signature permission (declared in the manifest) reach it. System package
        // broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(RECEIVER, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(RECEIVER, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Exceptions are swallowed, such as when the receiver was never registered, so calling this
     * twice does no harm.
     */
    public void unregisterLocalBroadcast(Context context) {
        try {
            context.unregisterReceiver(RECEIVER);
        } catch (Exception ignored) {}
    }

    /**
     * Send a broadcast message to {@link com.fenvabex.libpromo.receiver.LocalBroadcastReceiver#onReceive(Context, Intent)}
     *
     * @param action       message action
     * @param data         message data
     */
    public void sendMessage(int action, Serializable data) {
        Intent intent = new Intent(LocalBroadcastReceiver.ACTION_PROMOTE);
        // Without this URI the promote intent would not match the filter's "package" scheme and
        // would never arrive.
        intent.setData(Uri.parse("package://"));
        intent.putExtra("action", action);
        intent.putExtra("data", data);
        try {
            // Restricting the intent to this app's package keeps the message inside the app; any
            // exception, including a missing SDK context, is dropped silently.
            intent.setPackage(PromoteSDK.getContext().getPackageName());
            PromoteSDK.getContext().sendBroadcast(intent);
            if (PromoteSDK.isDebug()) {
                Log.d(PROMOTE_TAG, "send message success. ");
            }
        } catch (Exception ignored) {}
    }

    public void addPackageChangeListener(IPackageChangeListener listener) {
        RECEIVER.addPackageChangeListener(listener);
    }

    public void removePackageChangeListener(IPackageChangeListener listener) {
        RECEIVER.removePackageChangeListener(listener);
    }

    public void addPromoteMessageListener(IPromoteMessageListener listener) {
        RECEIVER.addPromoteMessageListener(listener);
    }

    public void removePromoteMessageListener(IPromoteMessageListener listener) {
        RECEIVER.removePromoteMessageListener(listener);
    }
}

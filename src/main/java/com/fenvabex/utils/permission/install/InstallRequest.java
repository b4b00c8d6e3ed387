package com.fenvabex.utils.permission.install;

import android.content.Intent;

import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.BridgeActivity;
import com.fenvabex.utils.permission.Source;

/**
 * The right to install packages. Held: onGranted at once. Otherwise the settings page that grants
 * it opens, and the right is checked again when the user comes back.
 */
public abstract class InstallRequest {

    protected final Source mSource;
    private Action<Void> mGranted;
    private Action<Void> mDenied;

    protected InstallRequest(Source source) {
        mSource = source;
    }

    public InstallRequest onGranted(Action<Void> granted) {
        mGranted = granted;
        return this;
    }

    public InstallRequest onDenied(Action<Void> denied) {
        mDenied = denied;
        return this;
    }

    protected abstract boolean canInstall();

    /** The settings page granting the right. */
    protected abstract Intent settingIntent();

    public void start() {
        if (canInstall()) {
            dispatch();
        } else {
            BridgeActivity.startForResult(mSource, settingIntent(), this::dispatch);
        }
    }

    private void dispatch() {
        Action<Void> action = canInstall() ? mGranted : mDenied;
        if (action != null) {
            action.onAction(null);
        }
    }
}

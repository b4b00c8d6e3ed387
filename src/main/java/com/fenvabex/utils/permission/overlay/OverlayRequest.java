package com.fenvabex.utils.permission.overlay;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.BridgeActivity;
import com.fenvabex.utils.permission.Source;

/**
 * The right to draw over other apps. Held (always before Android M): onGranted at once.
 * Otherwise its settings page opens, and the right is checked again when the user comes back.
 */
public class OverlayRequest {

    private final Source mSource;
    private Action<Void> mGranted;
    private Action<Void> mDenied;

    OverlayRequest(Source source) {
        mSource = source;
    }

    public OverlayRequest onGranted(Action<Void> granted) {
        mGranted = granted;
        return this;
    }

    public OverlayRequest onDenied(Action<Void> denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        if (canDrawOverlays()) {
            dispatch();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.fromParts("package", mSource.getContext().getPackageName(), null));
            BridgeActivity.startForResult(mSource, intent, this::dispatch);
        }
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mSource.getContext());
    }

    private void dispatch() {
        Action<Void> action = canDrawOverlays() ? mGranted : mDenied;
        if (action != null) {
            action.onAction(null);
        }
    }
}

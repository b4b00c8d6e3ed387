package com.fenvabex.utils.permission.runtime;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenvabex.utils.permission.BridgeActivity;
import com.fenvabex.utils.permission.Source;

/**
 * Opens the app's settings page, where permissions that may no longer be asked for are granted,
 * and tells when the user comes back.
 */
public class Setting {

    public interface Action {
        void onAction();
    }

    private final Source mSource;
    private Action mComeback;

    Setting(Source source) {
        mSource = source;
    }

    public Setting onComeback(Action comeback) {
        mComeback = comeback;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mSource.getContext().getPackageName(), null));
        BridgeActivity.startForResult(mSource, intent, () -> {
            if (mComeback != null) {
                mComeback.onAction();
            }
        });
    }
}

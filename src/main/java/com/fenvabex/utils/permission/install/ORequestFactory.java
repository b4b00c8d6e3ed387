/*
 * Makes install requests backed by the package manager's per-app answer to whether this app may
 * request package installs. When it may not, start opens the unknown-sources page for this app and
 * checks again on return.
 */
package com.fenvabex.utils.permission.install;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fenvabex.utils.permission.Options;
import com.fenvabex.utils.permission.Source;

/**
 * Android O and later: the per-app "install unknown apps" right.
 */
@TargetApi(Build.VERSION_CODES.O)
public class ORequestFactory implements Options.InstallRequestFactory {

    @Override
    public InstallRequest create(Source source) {
        return new InstallRequest(source) {
            @Override
            protected boolean canInstall() {
                // Called twice in a denied run: once in start() to choose between dispatch and the
                // settings page, and again in dispatch after the user comes back.
                return mSource.getContext().getPackageManager().canRequestPackageInstalls();
            }

            @Override
            protected Intent settingIntent() {
                // The package URI, such as package:<this app's name>, points the page at this
                // app's own switch.
                return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.fromParts("package", mSource.getContext().getPackageName(), null));
            }
        };
    }
}

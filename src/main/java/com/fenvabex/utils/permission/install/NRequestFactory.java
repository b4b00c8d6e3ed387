/*
 * Makes install requests whose check always passes, so start() dispatches to onGranted at once and
 * the settings intent is never opened.
 */
package com.fenvabex.utils.permission.install;

import android.content.Intent;
import android.provider.Settings;

import com.fenvabex.utils.permission.Options;
import com.fenvabex.utils.permission.Source;

/**
 * Before Android O installing needs no per-app right: granted.
 */
public class NRequestFactory implements Options.InstallRequestFactory {

    @Override
    public InstallRequest create(Source source) {
        return new InstallRequest(source) {
            @Override
            protected boolean canInstall() {
                return true;
            }

            @Override
            protected Intent settingIntent() {
                // Only used if canInstall returned false; it names the general security settings
                // page.
                return new Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
        };
    }
}

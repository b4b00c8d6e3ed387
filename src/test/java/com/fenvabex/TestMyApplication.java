package com.fenvabex;

import android.app.Application;

import com.fenvabex.utils.UtilsContentProvider;

import org.robolectric.Robolectric;

/**
 * The application under Robolectric. Android creates the manifest's content providers before
 * Application.onCreate; Robolectric does not, so this does it first, as the device would.
 */
public class TestMyApplication extends Application {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(UtilsContentProvider.class, getPackageName() + ".utils.provider");
        super.onCreate();
    }
}

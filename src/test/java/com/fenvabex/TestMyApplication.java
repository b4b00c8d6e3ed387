package com.fenvabex;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The application under Robolectric, its requests sent to the vendor stub server. Android creates
 * the manifest's content providers before Application.onCreate; Robolectric does not, so this
 * does it first, as the device would.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        prepare(this);
        super.onCreate();
    }

    static void prepare(Application application) {
        // FileProvider keeps each authority's roots; this test's folders are new.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        System.setProperty(HttpUtils.SERVER_PROPERTY, TestSupport.sharedServer().url());
        TestSupport.servedBeforeStart = TestSupport.sharedServer().received().size();
        // Robolectric keeps static state from test to test; a device starts each launch in a
        // fresh process: forget the modules, the tracking service and the preferences held.
        ReflectionHelpers.<Map<?, ?>>getField(ModuleProvider.get(), "modules").clear();
        FenvabexTracking.destroy();
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "INSTANCES").clear();
        try {
            ProviderInfo[] providers = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests of one part alone: the providers and the server, without the app's own start. */
    public static class Bare extends Application {
        @Override
        public void onCreate() {
            prepare(this);
            super.onCreate();
        }
    }
}

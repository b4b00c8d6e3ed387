package com.fenvabex;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.fenvabex.googleiap.billing.BillingManager;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.NotchUtils;
import com.fenvabex.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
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
        // fresh process: forget the modules, the tracking service, the preferences held, the notch
        // found and billing's state.
        ReflectionHelpers.<Map<?, ?>>getField(ModuleProvider.get(), "modules").clear();
        FenvabexTracking.destroy();
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "INSTANCES").clear();
        ReflectionHelpers.setStaticField(NotchUtils.class, "sInstance", null);
        freshBillingState();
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

    /** BillingManager keeps its state (products, sync, queues) in static fields. */
    private static void freshBillingState() {
        for (Field field : BillingManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = ReflectionHelpers.getStaticField(field);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (!Modifier.isFinal(field.getModifiers())) {
                ReflectionHelpers.setStaticField(field, field.getType() == int.class ? (Object) 0
                        : field.getType() == boolean.class ? (Object) false : null);
            }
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

/*
 * Hosts the game screen and passes its lifecycle on to the modules held by the ModuleProvider
 * singleton. onCreate registers the activity with the provider and caches the module list, which
 * every later callback iterates, so onCreate must run first. onDestroy notifies the modules and
 * then recycles the provider. Window setup publishes system-bar, cutout and notch geometry as
 * comma-separated strings in static ChannelUtils fields for other code to read. Two helpers look
 * up a module by class name and fetch an object from it through reflection.
 */
package com.fenvabex;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NotchUtils;
import com.fenvabex.utils.SPUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppActivity extends GameActivity {
    /**
     * Filled in onCreate from the provider. Each lifecycle callback below forwards to the modules
     * in this list's order.
     */
    private List<IModule> mModules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the modules are notified, so their onActivityCreate can reach this
        // activity through the provider.
        ModuleProvider.get().activity = this;
        mModules = ModuleProvider.get().getGameModules();
        setupEdgeToEdge();
        // Posted to the decor view, so the notch query runs later on the main thread, after the
        // decor view is attached, rather than inside onCreate.
        getWindow().getDecorView().post(this::configNotchScreen);

        // Written as false on every creation, so a reader of this key sees false once this
        // activity has been created at least once.
        SPUtils.getInstance().put("fist_time_play", false);
        for (IModule module : mModules) {
            module.onActivityCreate();
        }
    }

    private void setupEdgeToEdge() {
        // With decor fitting off, the content draws under the system bars, so the listener below
        // supplies the inset sizes instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // For example, a top bar inset of 80 and a top cutout inset of 100 give a top value of
            // 100, so the string reads like 0,100,0,48 in left,top,right,bottom order.
            Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            // Per side, the larger of system bar and display cutout insets
            ChannelUtils.systemInsets = Math.max(barInsets.left, cutoutInsets.left) + "," +
                    Math.max(barInsets.top, cutoutInsets.top) + "," +
                    Math.max(barInsets.right, cutoutInsets.right) + "," +
                    Math.max(barInsets.bottom, cutoutInsets.bottom);
            LogUtils.D("EdgeToEdge insets: " + ChannelUtils.systemInsets);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    private void configNotchScreen() {
        LogUtils.D("notch screen params request start.");
        ChannelUtils.isNotchScreen = NotchUtils.getInstance().isNotchScreen(getWindow());
        Rect rect = NotchUtils.getInstance().getNotchProperties(getWindow());
        // notchProperties is written only for a notch with a known rect. Otherwise it keeps
        // whatever value it already held.
        if (ChannelUtils.isNotchScreen && rect != null) {
            ChannelUtils.notchProperties = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
            LogUtils.D(ChannelUtils.isNotchScreen + ">>" + ChannelUtils.notchProperties);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hidden here on each start and again on every focus change below, so the navigation bar
        // is hidden again after the window regains focus.
        GameUtils.hideWindowNavigationBar(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameUtils.hideWindowNavigationBar(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IModule module : mModules) {
            module.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IModule module : mModules) {
            module.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (IModule module : mModules) {
            module.onActivityDestroy();
        }
        // The modules get their destroy callback before the provider is recycled, so they can
        // still reach it while cleaning up.
        ModuleProvider.get().recycle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IModule module : mModules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IModule module : mModules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Looks up the module by class name and calls its public no-argument getIabHelper by
     * reflection, so this class needs no compile-time type for that module. The three reflective
     * failures are printed and give null, and InvocationTargetException wraps anything thrown
     * inside getIabHelper itself. Other exceptions are not caught.
     */
    public Object getIabHelper() {
        try {
            IModule iModule = ModuleProvider.get().getGameModule("com.fenvabex.googlemax.GoogleMaxModule");
            Class<?> myGameModuleClass = iModule.getClass();
            Method getIabMethod = myGameModuleClass.getMethod("getIabHelper");
            return getIabMethod.invoke(iModule);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes the same reflective call as getIabHelper, aimed at a different module class name, and
     * returns null on the same three failures.
     */
    public Object getIabHelperForMD() {
        try {
            IModule iModule = ModuleProvider.get().getGameModule("com.fenvabex.libmoduoversea.MDOverseaModule");
            Class<?> myGameModuleClass = iModule.getClass();
            Method getIabMethod = myGameModuleClass.getMethod("getIabHelper");
            return getIabMethod.invoke(iModule);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}

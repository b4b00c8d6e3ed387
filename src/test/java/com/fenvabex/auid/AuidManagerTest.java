/*
 * Walks AuidManager's chain of id sources under Robolectric. With the app set id enabled it
 * settles on that; with OAID, ad id and IMEI unavailable it falls through to the Android ID set in
 * setUp; with every source off it ends on a pseudo id. initUniqueId posts its work to the main
 * looper, so each test idles the looper before reading heard and getUniqueIdInfo.
 */
package com.fenvabex.auid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.fenvabex.auid.bean.AuidInfo;
import com.fenvabex.auid.bean.AuidType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuidManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AuidInfo> heard = new ArrayList<>();
    private final AuidManager.Callback callback = heard::add;

    @Before
    public void setUp() {
        // Drops whatever the application queued on start, so only this test's chain runs.
        AuidManager.INSTANCE.release();
        // A fixed Android ID, so the fallback test can compare the exact AuidInfo.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
    }

    @After
    public void tearDown() {
        // INSTANCE is one object for the whole run; releasing it keeps this test's options and
        // callbacks from reaching the next.
        AuidManager.INSTANCE.release();
    }

    @Test
    public void chainSettlesOnAppSetIdAndTellsEachCallbackOnce() {
        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder()
                .enableGoogleSetID(true)
                .enableAndroidID(true)
                .build());
        // The same callback is registered three ways; heard holding one entry shows it is told
        // once per settled id, not once per registration.
        AuidManager.INSTANCE.setCallback(callback).setCallback(callback);
        AuidManager.INSTANCE.addIdInitFinishCallback(callback);
        AuidManager.INSTANCE.initUniqueId();
        ShadowLooper.idleMainLooper();

        assertEquals(1, heard.size());
        assertEquals(AuidType.GOOGLE_APP_SET_ID, heard.get(0).getType());
        assertTrue(AuidManager.INSTANCE.isUniqueIdInitialized());
        assertEquals(heard.get(0), AuidManager.INSTANCE.getUniqueIdInfo());

        // The app set id is kept per install: a second walk settles on the same id.
        AuidManager.INSTANCE.initUniqueId();
        ShadowLooper.idleMainLooper();
        // The second walk finds the callback still registered, and AuidInfo's equality on id and
        // type shows the same app set id came back.
        assertEquals(heard.get(0), heard.get(1));
    }

    @Test
    public void withoutAppSetIdFallsThroughSourcesTheAppLacksToAndroidId() {
        // OAID and the ad id need SDKs the app does not ship; IMEI lacks its permission.
        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder()
                .enableOAID(true)
                .enableGoogleID(true)
                .enableIMEI(true)
                .enableAndroidID(true)
                .build());
        AuidManager.INSTANCE.setCallback(callback);
        AuidManager.INSTANCE.initUniqueId();
        ShadowLooper.idleMainLooper();

        assertEquals(1, heard.size());
        assertEquals(new AuidInfo("5f1e2d3c4b5a6978", AuidType.ANDROID_ID), heard.get(0));
        assertEquals(heard.get(0), AuidManager.INSTANCE.getUniqueIdInfo());
    }

    @Test
    public void withEverySourceOffAsByDefaultSettlesOnThePseudoId() {
        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder().build());
        AuidManager.INSTANCE.setCallback(callback);
        AuidManager.INSTANCE.initUniqueId();
        ShadowLooper.idleMainLooper();

        assertEquals(1, heard.size());
        assertEquals(AuidType.PSEUDO_ID, heard.get(0).getType());
        // Only the length of the generated id is checked, since its value is generated rather than
        // fixed by the test.
        assertEquals(36, heard.get(0).getId().length());
        assertEquals(heard.get(0), AuidManager.INSTANCE.getUniqueIdInfo());
    }
}

/*
 * Robolectric tests of NotchUtils in an 800x400 dp landscape configuration. With an OPPO
 * manufacturer, the vendor screen feature and the vendor property set, it reports a notch, and the
 * property's corners come back turned for landscape. With another manufacturer and the same
 * feature, it reports no notch and a null rectangle. The static sInstance field is cleared before
 * and after each test, so no NotchUtils instance from one test is seen by the next.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class NotchUtilsTest {

    @Before
    @After
    public void forgetDevice() {
        // Reflection reaches the static field directly. Running both before and after each test
        // also keeps an instance made here away from other test classes.
        ReflectionHelpers.setStaticField(NotchUtils.class, "sInstance", null);
    }

    private Window window() {
        // Builds, creates and resumes a plain Activity, so its window has a context whose package
        // manager the shadow can change.
        return Robolectric.buildActivity(Activity.class).setup().get().getWindow();
    }

    @Test
    public void oppoTellsItsNotchThroughItsOwnProperty() {
        ShadowBuild.setManufacturer("OPPO");
        Window window = window();
        shadowOf(window.getContext().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // Two x,y corners joined by a colon. After the swap for landscape, 378,0 and 702,80 become
        // the Rect(0, 378, 80, 702) asserted below.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");

        assertTrue(NotchUtils.getInstance().isNotchScreen(window));
        // Landscape: each corner's x and y swap.
        assertEquals(new Rect(0, 378, 80, 702), NotchUtils.getInstance().getNotchProperties(window));
    }

    @Test
    public void otherDevicesUseThePlatformCutout_noneHere() {
        ShadowBuild.setManufacturer("Google");
        Window window = window();
        // The OPPO feature is on here too, so the result below shows the manufacturer, not the
        // feature alone, decides whether the vendor path is taken.
        shadowOf(window.getContext().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);

        assertFalse(NotchUtils.getInstance().isNotchScreen(window));
        assertNull(NotchUtils.getInstance().getNotchProperties(window));
    }
}

package com.fenvabex.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.TestMyApplication;
import com.fenvabex.TestSupport;
import com.fenvabex.view.CopyrightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import wj.utils.LBLibraryAndroidUnity;

/** The splash of an HCG Unity game, with needShowSplashPage and hcg_project on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SplashTest.SplashApp.class)
public class SplashTest {

    /** The app with both settings on before its start reads them. */
    public static class SplashApp extends TestMyApplication {
        @Override
        public void onCreate() {
            // The flags go into the package's own meta-data bundle, and they must be set before
            // super.onCreate reads them.
            Bundle metaData = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData;
            metaData.putBoolean("needShowSplashPage", true);
            metaData.putBoolean("hcg_project", true);
            super.onCreate();
        }
    }

    private static ViewGroup launchedFrame() {
        AppActivity game = TestSupport.launchGame().get();
        ViewGroup frame = game.findViewById(R.id.sdk_frame);
        assertEquals(1, splashes(frame));
        return frame;
    }

    private static int splashes(ViewGroup frame) {
        int count = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            count += frame.getChildAt(i) instanceof CopyrightView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void logoShowsOverTheFrameAndHidesAfterFiveSeconds() {
        ViewGroup frame = launchedFrame();
        // At 4,900 ms of main-looper time the logo remains. Another 100 ms reaches 5,000 ms and it
        // is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, splashes(frame));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, splashes(frame));
    }

    @Test
    public void fourteenHidesTheLogoAtOnce() {
        ViewGroup frame = launchedFrame();
        LBLibraryAndroidUnity.android_callaction_void(14, "");
        // Idling runs whatever action 14 posted before the frame is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, splashes(frame));
    }
}

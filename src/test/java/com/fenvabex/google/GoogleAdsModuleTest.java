/*
 * Drives ads and attribution end to end under Robolectric. Each test launches the game through
 * TestSupport against a stub server and makes the game's calls through LBLibraryAndroidUnity. It
 * then reads back the Unity messages, the AppsFlyer log lines and the views in the SDK frame.
 * call() runs the main looper after each void call, so posted work has happened before the
 * asserts, while ask() reads a string answer at once. sent() returns and clears the captured
 * messages, so each check sees only what arrived since the previous one. Time rules are crossed by
 * advancing the main looper's clock rather than by waiting.
 */
package com.fenvabex.google;

import static com.fenvabex.TestSupport.await;
import static com.fenvabex.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.fenvabex.AppActivity;
import com.fenvabex.TestSupport;
import com.fenvabex.libpromo.ui.widget.PromoteMoreGameButton;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AdsUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import wj.utils.LBLibraryAndroidUnity;

/**
 * Ads and attribution as the game meets them: the app launched as the launcher does, the game's
 * calls through the bridge, its answers as Unity messages. The ads module and the ad record read
 * Robolectric's clock (instrumented), so the tests can cross the 90-second rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fenvabex.google", "com.fenvabex.utils"})
public class GoogleAdsModuleTest {
    private StubServer server;
    private ActivityController<AppActivity> game;
    // Size of the AppsFlyer log taken before this test's launch, so appsFlyer() returns only the
    // lines logged from this launch on.
    private int appsFlyerFrom;

    @Before
    public void setUp() throws Exception {
        // a device's wall clock, which the instrumented ads module and ad record read
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = TestSupport.startServer();
        appsFlyerFrom = AppsFlyerLib.lines().size();
        game = TestSupport.launchGame();
        // Drops the launch's messages so the first sent() in a test starts from an empty list.
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        // Clears the server setting so it does not carry into the next test.
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        server.stop();
    }

    // A void bridge call followed by running everything queued on the main looper, so views and
    // messages posted by the call exist before the test checks them.
    private static void call(int action, String params) {
        LBLibraryAndroidUnity.android_callaction_void(action, params);
        ShadowLooper.idleMainLooper();
    }

    private static String ask(int action) {
        // Reads the answer straight from the bridge without running the looper.
        return LBLibraryAndroidUnity.android_callaction_retstring(action, "");
    }

    /**
     * The messages sent to the game since the last call, as "message#$#action"; billing's
     * ("##@##" fields, its launch sync arriving on its own time) left out.
     */
    private static List<String> sent() {
        // Everything up to and including the first "#$#" is cut off, leaving the message and its
        // action; clearing afterwards makes the next sent() start fresh.
        List<String> sent = UnityPlayer.messages().stream().filter(line -> !line.contains("##@##"))
                .map(line -> line.substring(line.indexOf("#$#") + 3)).toList();
        UnityPlayer.clearMessages();
        return sent;
    }

    private List<String> appsFlyer() {
        List<String> lines = AppsFlyerLib.lines();
        // A view onto the shared list from the index recorded in setUp, not a copy.
        return lines.subList(appsFlyerFrom, lines.size());
    }

    /** The "Tap to close" line of the full-screen ad on show, null when none shows. */
    private static View shownAd() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list can still hold dialogs that were dismissed, so only one still
            // showing counts.
            if (dialog.isShowing()) {
                View close = find(dialog.getWindow().getDecorView(), TextView.class, "Tap to close");
                if (close != null) {
                    return close;
                }
            }
        }
        return null;
    }

    private static void tapToClose() {
        // Throws NullPointerException when no ad is on screen, which fails the test at the tap
        // itself.
        shownAd().performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchAsksConsentThenStartsAppsFlyerWithTheCustomerUserId() {
        // After launch the consent state is NOT_REQUIRED, and AppsFlyer's start line carries the
        // same uid the bridge gives the game.
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED,
                UserMessagingPlatform.getConsentInformation(game.get()).getConsentStatus());
        List<String> lines = appsFlyer();
        String uid = ask(60001);
        // The space after the uid keeps a longer uid that merely begins with this one from
        // matching.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("start uid=" + uid + " ")));
        assertTrue(lines.stream().anyMatch(line -> line.matches("setCustomerUserId \\S+")));
        assertEquals("1", ask(7050));
    }

    @Test
    public void bannerShowsAtTheAskedEdgeInPlaceOfTheMoreGameButtonAndHides() {
        RelativeLayout frame = AdsUtils.getSDKViewFrame();
        // the game shows the button once the more-game data is loaded (79 says "Y")
        await(() -> "Y".equals(ask(79)));
        // The more-game button has to be visible first, so the test can see the banner take its
        // place.
        call(19, "20,40,1,0");
        PromoteMoreGameButton moreGame = find(frame, PromoteMoreGameButton.class, null);
        await(() -> moreGame.getVisibility() == View.VISIBLE);
        // The banner's own frame is the AdView's parent, and its visibility and layout rules are
        // what the test checks.
        View banner = (View) find(frame, AdView.class, null).getParent();

        // A last field of -1 puts the banner on the top edge; 0, further on, moves it to the
        // bottom.
        call(12, "0,0,-1");
        // A banner load sends its 153 message and then a revenue JSON on action 188 with adFormat
        // "1".
        assertEquals(List.of("1#$#153",
                "{\"adFormat\":\"1\",\"adRevenue\":\"0.0004\",\"adCurrency\":\"USD\",\"adNetwork\":\"AdMob Network\"}#$#188"), sent());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(View.GONE, moreGame.getVisibility());
        assertEquals("Y", ask(36));
        assertEquals("Y", ask(57));
        assertEquals("{0,50}", ask(102));
        // AppsFlyer gets the same revenue as a double, so 0.0004 is printed as 4.0E-4, tagged as a
        // banner.
        assertTrue(appsFlyer().stream().anyMatch(line -> line.startsWith("logAdRevenue AdMob Network APPLOVIN_MAX 4.0E-4 USD {ad_type=BANNER")));

        // Showing again while shown only moves the banner: its rules are replaced, so
        // ALIGN_PARENT_TOP is back to 0.
        call(12, "0,0,0");
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);

        call(13, "");
        // The list holds the 153 from re-showing at the bottom and the 154 from hiding, since
        // sent() was not read in between.
        assertEquals(List.of("1#$#153", "1#$#154"), sent());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, moreGame.getVisibility());
        assertEquals("N", ask(36));

        call(12, "0,0,0");
        call(35, "");
        assertEquals(List.of("1#$#153", "1#$#154"), sent());
        assertEquals("N", ask(57));
    }

    @Test
    public void interstitialFollowsTheTriggersTheSpacingAndTheBackgroundRule() {
        // "1" means an interstitial is ready; it drops to "0" once one closes and returns within a
        // looper second as the next one loads.
        assertEquals("1", ask(118));
        // Neither 2000 with "0" nor 31 with "1" puts an ad on screen, while 2000 with "3" does.
        call(2000, "0");
        call(31, "1");
        assertNull(shownAd());

        call(2000, "3");
        assertEquals(List.of("2#$#119",
                "{\"adFormat\":\"2\",\"adRevenue\":\"0.006\",\"adCurrency\":\"USD\",\"adNetwork\":\"AdMob Network\"}#$#188"), sent());
        tapToClose();
        // Closing sends only the close message on action 120.
        assertEquals(List.of("2#$#120"), sent());
        assertEquals("0", ask(118));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", ask(118));

        // within 90 s of the last one nothing shows, whatever the trigger
        call(31, "0");
        assertNull(shownAd());
        // 90 looper seconds after the last ad, the same trigger shows one again.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        call(31, "0");
        assertEquals("2#$#119", sent().get(0));
        tapToClose();
        sent();

        // back from the background: only after 90 s away, and then 90 s after the last one
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        game.pause();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        game.resume();
        // Away only 30 s, the return does not qualify, so nothing shows.
        call(31, "2");
        assertNull(shownAd());
        // Away 91 s: more than 90 s in the background and more than 90 s since the last ad, so the
        // next trigger shows one.
        game.pause();
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        game.resume();
        // Discards what has arrived so far, so the check below sees only this trigger's messages.
        sent();
        call(2000, "2");
        assertEquals("2#$#119", sent().get(0));
    }

    @Test
    public void anInterstitialThatFailsToShowIsNotReadyUntilOneLoadsAgain() {
        call(2000, "3");
        // asked again while it is up, the same ad fails to show
        call(2000, "3");
        // After the failure none is ready, and readiness returns only once a new ad has loaded
        // within the five looper seconds.
        assertEquals("0", ask(118));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("1", ask(118));
    }

    @Test
    public void revenueIsReportedOnADeviceWhoseDecimalPointIsAComma() {
        Locale locale = Locale.getDefault();
        // Germany's number format uses a decimal comma, yet the revenue JSON must still read
        // "0.006"; the finally restores the default locale for later tests even if the call
        // throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            call(2000, "3");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(List.of("2#$#119",
                "{\"adFormat\":\"2\",\"adRevenue\":\"0.006\",\"adCurrency\":\"USD\",\"adNetwork\":\"AdMob Network\"}#$#188"), sent());
    }

    @Test
    public void rewardedAdRewardsOnTapAndAToastSaysWhenNoneIsReady() {
        // "1" means a rewarded ad is ready before the first show.
        assertEquals("1", ask(52));
        call(51, "");
        assertEquals(List.of("3#$#54",
                "{\"adFormat\":\"3\",\"adRevenue\":\"0.012\",\"adCurrency\":\"USD\",\"adNetwork\":\"AdMob Network\"}#$#188"), sent());
        // the game asks for the next one as this one closes, before a new one has come
        LBLibraryAndroidUnity.android_callaction_void(51, "");
        shownAd().performClick();
        // The tap sends 53 and then 55, and leaves no rewarded ad ready.
        assertEquals(List.of("3#$#53", "3#$#55"), sent());
        assertEquals("0", ask(52));
        // The queued request now runs with none ready: a toast shows and no ad appears, and by the
        // time the looper is idle a new one has loaded.
        ShadowLooper.idleMainLooper();
        assertEquals("No Ads For Now, Please Try Again Later", ShadowToast.getTextOfLatestToast());
        assertNull(shownAd());
        assertEquals("1", ask(52));
    }
}

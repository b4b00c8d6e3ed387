/*
 * Checks how AdManager loads its ad rules. The rules cached under ad_control_params apply as soon
 * as init runs. A good server answer replaces and re-caches them, while an answer with another act
 * or a failed request leaves them in place, and the finish listener still fires once. Each test
 * gets its own stub server and the CACHED rules from setUp, and the listener counts finish calls
 * so await can wait for the asynchronous answer. The last test checks CDCalculator's per-session
 * and per-day show limits.
 */
package com.fenvabex.ads.manager;

import static com.fenvabex.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;

import com.fenvabex.TestMyApplication;
import com.fenvabex.TestSupport;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Bare runs prepare (providers, server setting, reset statics) without MyApplication's own start,
 * so the tests start AdManager themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.Bare.class)
public class AdManagerTest {
    /**
     * channelManageInfo is itself a JSON string. Its interPriNatiInterval of 5 comes back from
     * getInterShowInterval as 5000, as assertCachedRules checks. awardSwitch true reads as
     * isEnableRewardImmediately false.
     */
    private static final String CACHED = "{\"act\":1,\"data\":{"
            + "\"adSwitch\":{\"banSwitch\":false,\"getFreeSwitch\":false,\"interSwitch\":false,\"splashSwitch\":true},"
            + "\"awardSwitch\":{\"awardSwitch\":true},"
            + "\"channelManageInfo\":\"{\\\"interPriNatiInterval\\\":5,\\\"banPriNatiInterval\\\":7}\"}}";
    private StubServer server;
    private final AtomicInteger finished = new AtomicInteger();
    private final AdManager.OnInitializeFinishListener listener = manager -> finished.incrementAndGet();

    @Before
    public void setUp() throws Exception {
        // Each test gets a server of its own, replacing the shared one in the server setting, so
        // server.received() holds only this test's requests and the failure test can stop it.
        server = TestSupport.startServer();
        // Written before init so the cached rules are what AdManager starts from.
        SPUtils.getInstance().put("ad_control_params", CACHED);
        AdManager.get().addOnInitializeFinishListener(listener);
    }

    @After
    public void tearDown() {
        // AdManager.get() is kept across calls, so the listener is taken off so it does not count
        // finishes after this test.
        AdManager.get().removeOnInitializeFinishListener(listener);
        server.stop();
    }

    private void assertCachedRules(AdManager manager) {
        assertFalse(manager.isEnableBannerAd());
        assertFalse(manager.isEnableRewardedAd());
        assertTrue(manager.isEnableSplashAd());
        assertEquals(5000, manager.getInterstitialRules().getInterShowInterval());
        assertFalse(manager.getRewardedAdRules().isEnableRewardImmediately());
    }

    @Test
    public void serverRulesReplaceTheCachedOnesAndAreCached() {
        AdManager.init();
        AdManager manager = AdManager.get();
        assertCachedRules(manager);

        // The server answer arrives on another thread; await runs the main looper until the
        // listener has counted one finish.
        await(() -> finished.get() == 1);
        assertTrue(manager.isInitFinish());
        assertTrue(manager.isEnableBannerAd());
        assertTrue(manager.isEnableInterstitialAd());
        assertFalse(manager.isEnableSplashAd());
        assertEquals(90_000, manager.getInterstitialRules().getInterShowInterval());
        assertEquals(60_000, manager.getInterstitialRules().getInterFirstShowInterval());
        assertEquals(30_000, manager.getBannerRules().getBannerShowInterval());
        assertEquals("admob", manager.getSplashRules().getSplashPriority());
        assertTrue(manager.getRewardedAdRules().isRewardedVideoOnly());
        // awardSwitch false means the reward is granted at once.
        assertTrue(manager.getRewardedAdRules().isEnableRewardImmediately());
        assertTrue(SPUtils.getInstance().getString("ad_control_params").contains("admob"));
        // The fresh server's first request is the rules request; its channel is read from the
        // FENVABEX_CHANNEL meta-data that the next test changes.
        StubServer.Request request = server.received().get(0);
        assertEquals("GOOGLE_PLAY", request.param("channel"));
        assertEquals("com.fenvabex.frozenworld", request.param("appId"));
    }

    @Test
    public void otherActKeepsTheRulesAndStillFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // An unknown channel in the meta-data gets an answer with another act, per this test's
        // name, so the rules and the cache must stay as they were.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", "NO_SUCH_CHANNEL");
        AdManager.init();

        await(() -> finished.get() == 1);
        assertCachedRules(AdManager.get());
        assertEquals(CACHED, SPUtils.getInstance().getString("ad_control_params"));
    }

    @Test
    public void failedRequestKeepsTheRulesAndStillFinishes() {
        server.stop();
        // With this test's server stopped and the setting pointed at a local address no test
        // server serves, the request fails, and init must still call the listener once.
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:9");
        AdManager.init();

        await(() -> finished.get() == 1);
        assertCachedRules(AdManager.get());
        assertEquals(CACHED, SPUtils.getInstance().getString("ad_control_params"));
    }

    @Test
    public void eachShowLimitHoldsWhileTheOtherIsUnlimited() {
        // a device's wall clock, which the day record is judged by
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Per the test name, 2 is a per-session limit and -1 leaves the day limit off: the first
        // finish leaves 1 of 2 shows, the second reaches the limit.
        CDCalculator sessionLimit = new CDCalculator(0, 2, -1);
        sessionLimit.refreshOnPlayFinish();
        assertFalse(sessionLimit.isPlayTimeLimited());
        sessionLimit.refreshOnPlayFinish();
        assertTrue(sessionLimit.isPlayTimeLimited());
        // a new session reads today's 2 shows against a day limit of 2
        assertTrue(new CDCalculator(0, -1, 2).isPlayTimeLimited());
    }
}

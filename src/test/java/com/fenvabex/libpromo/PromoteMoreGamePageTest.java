/*
 * Robolectric tests of the more-games page, driven the way a game would drive it. setUp starts the
 * support fixture, registers a message listener, initialises and loads the promo ad against a game
 * activity, and waits until the ad reports loaded. Each test then opens the page from the intent
 * that show() starts. Message ids and the ad's shown and close callbacks collect in lists owned by
 * the test instance. Tracker events are read back through PromoTestSupport and polled with
 * waitUntil, because they arrive after the action that causes them.
 */
package com.fenvabex.libpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.tracker.TrackerRequestBean;
import com.fenvabex.libpromo.ui.PromoteMoreGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PromoteMoreGamePageTest {
    /**
     * Every message id the listener receives, in arrival order; one test compares the whole list
     * right after opening, so any extra message before that point fails it.
     */
    private final List<Integer> messages = new ArrayList<>();
    private final IPromoteMessageListener listener = (eventId, data) -> messages.add(eventId);
    /**
     * Ad callbacks recorded as the strings "shown" and "close", so a test can check both their
     * order and their count.
     */
    private final List<String> adEvents = new ArrayList<>();
    private Activity game;
    private PromoteMoreGameAd ad;

    @Before
    public void setUp() throws Exception {
        PromoTestSupport.start();
        // Registered before the ad loads or the page opens, so no message sent during those steps
        // is missed.
        LocalBroadcastReceiverManager.getInstance().addPromoteMessageListener(listener);
        game = PromoTestSupport.gameActivity();
        PromoteMoreGameAd.initMoreGameAd(game);
        ad = PromoteMoreGameAd.getInstance();
        ad.setPromoteAdListener(new BasePromoAd.PromoteAdListener() {
            @Override
            public void onShown() {
                adEvents.add("shown");
            }

            @Override
            public void onClose() {
                adEvents.add("close");
            }
        });
        ad.loadAd();
        // Blocks until loading ends, so every show() in these tests runs against a loaded ad.
        PromoTestSupport.waitUntil(ad::isLoaded);
    }

    @After
    public void tearDown() {
        // The manager is reached through getInstance, so a listener left registered would keep
        // adding to a finished test's list during later tests.
        LocalBroadcastReceiverManager.getInstance().removePromoteMessageListener(listener);
        PromoTestSupport.stop();
    }

    /**
     * show() only starts the page from the game activity. The intent is taken from the game's
     * shadow and built into a real activity with setup() (create, start, resume), and the main
     * looper is idled so posted work runs. getNextStartedActivity consumes the intent, so call
     * this once per show().
     */
    private ActivityController<PromoteMoreGameActivity> openPage() {
        ad.show();
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<PromoteMoreGameActivity> page = Robolectric.buildActivity(PromoteMoreGameActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The entry of the page showing this app name. */
    private static View entry(Activity page, String name) {
        ViewGroup list = page.findViewById(R.id.ll_more_game_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Compares against the CharSequence from getText without calling toString; every child
            // is assumed to hold a tv_item_name TextView, or the cast or lookup fails.
            if (name.contentEquals(((TextView) item.findViewById(R.id.tv_item_name)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void pageShowsEntriesAndSendsPageInNewTagAndPageOut() {
        ActivityController<PromoteMoreGameActivity> controller = openPage();
        PromoteMoreGameActivity page = controller.get();
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.ll_more_game_list)).getChildCount());
        // Exactly one message, id 2000, and one "shown" callback are expected after opening; a
        // duplicate would break these equalities.
        assertEquals(Collections.singletonList(2000), messages);
        assertEquals(Collections.singletonList("shown"), adEvents);

        View iceCastle = entry(page, "Ice Castle");
        assertEquals(View.VISIBLE, iceCastle.findViewById(R.id.tv_item_new).getVisibility());
        iceCastle.performClick();
        ShadowLooper.idleMainLooper();
        // The tag hides only after the click's posted work runs, hence the idle before this check.
        assertEquals(View.GONE, iceCastle.findViewById(R.id.tv_item_new).getVisibility());
        assertTrue(messages.contains(2003));
        // The store intent is found on the application's shadow, not the page's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.fenvabex.icecastle", store.getDataString());

        page.findViewById(R.id.tv_more_game_close).performClick();
        // Robolectric does not run the lifecycle when an activity finishes, so the controller
        // drives pause, stop and destroy before the closing message is checked.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(messages.contains(2002));
        // Index 1 because index 0 holds the "shown" recorded when the page opened.
        assertEquals("close", adEvents.get(1));
        // containsAll checks presence only, not order; the page events end in "null" where the
        // click event ends in the package.
        PromoTestSupport.waitUntil(() -> PromoTestSupport.trackerEvents().containsAll(List.of(
                "moregame/page_in/null", "moregame/click/com.fenvabex.icecastle", "moregame/page_out/null")));

        // The ad kept the new flag off, so the page opens next time without it.
        ad.show();
        // The second show() is read only through its intent's "data" extra; no second page is
        // built.
        PromoteMoreGameData again = (PromoteMoreGameData) shadowOf(game).getNextStartedActivity().getSerializableExtra("data");
        assertFalse(again.getaPoolData().get(0).isIsNew());
        assertTrue(again.getbPoolData().get(0).isIsNew());
    }

    private static void install(String packageName) {
        // Sends the broadcast the system sends when a package is added, with a package: URI, then
        // idles so receivers on the main looper run.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        ShadowLooper.idleMainLooper();
    }

    private static long installEvents() {
        // Counts install events for any package, so an event for the wrong package would also be
        // seen.
        return PromoTestSupport.trackerEvents().stream().filter(e -> e.contains("/install/")).count();
    }

    @Test
    public void clickedAppInstalledWithinThirtyMinutesSendsOneInstallEvent() {
        entry(openPage().get(), "Snow Rider").performClick();
        install("com.fenvabex.snowrider");
        // The same package added twice must still yield a single install event.
        install("com.fenvabex.snowrider");
        PromoTestSupport.waitUntil(() -> installEvents() == 1);
        assertTrue(PromoTestSupport.trackerEvents().contains("moregame/install/com.fenvabex.snowrider"));
    }

    @Test
    public void unknownOrLateInstallSendsNone() throws Exception {
        install("com.fenvabex.unknown");
        // Records a click straight through the tracker, with no page involved.
        PromoteTracker.trackMoreGame().click("com.fenvabex.polarfarm").start();
        // The click happened 31 minutes ago.
        Field trackerField = PromoteTracker.class.getDeclaredField("TRACKER");
        trackerField.setAccessible(true);
        Field cachesField = PromoteTracker.class.getDeclaredField("caches");
        cachesField.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<TrackerRequestBean> caches = (List<TrackerRequestBean>) cachesField.get(trackerField.get(null));
        String late = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
        caches.get(caches.size() - 1).setLocalTime(late);
        install("com.fenvabex.polarfarm");

        PromoTestSupport.waitUntil(() -> PromoTestSupport.trackerEvents().contains("moregame/click/com.fenvabex.polarfarm"));
        // An absent event cannot be waited for, so the test waits a fixed 300 ms and idles once
        // before counting zero.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, installEvents());
    }
}

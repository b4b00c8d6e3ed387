/*
 * Robolectric tests of the promo video screen. setUp builds interstitial data whose icon, cover
 * and video point at the test server, and registers a fake video for that URL. open() starts the
 * screen with that data as its "data" extra and hands its texture view a surface by hand, so that
 * playback can begin. Tests then advance the main looper's clock to drive the countdown, skip,
 * completion and landing page. They check promote message ids in a shared list, plus tracker
 * events and server requests read through PromoTestSupport. Each test gets fresh data from setUp
 * and may change it.
 */
package com.fenvabex.libpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvabex.libpromo.api.PromoteInterstitialData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.ui.PromoteVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoteVideoActivityTest {
    /**
     * Message ids in arrival order, filled by the listener registered in setUp.
     */
    private final List<Integer> messages = new ArrayList<>();
    private final IPromoteMessageListener listener = (eventId, data) -> messages.add(eventId);
    private PromoteInterstitialData data;

    @Before
    public void setUp() throws Exception {
        PromoTestSupport.start();
        LocalBroadcastReceiverManager.getInstance().addPromoteMessageListener(listener);
        data = new PromoteInterstitialData();
        data.setAppId("com.fenvabex.icecastle");
        data.setAppName("Ice Castle");
        data.setIcon(PromoTestSupport.server.url() + "/promote/media/icecastle.png");
        data.setAppLink("market://details?id=com.fenvabex.icecastle");
        data.setLinkType("app");
        // Skipping is allowed; the first test expects the skip button hidden at the start and
        // shown once four seconds have played.
        data.setIsVideoSkip(true);
        data.setVideoJumpDelay(3);
        PromoteInterstitialData.Materials materials = new PromoteInterstitialData.Materials();
        materials.setDesc("Build a castle of ice.");
        materials.setPic(PromoTestSupport.server.url() + "/promote/media/icecastle_cover.png");
        materials.setVid(PromoTestSupport.server.url() + "/promote/media/icecastle.mp4");
        data.setMaterials(materials);
        // MediaInfo(10000, 0) means a 10,000 ms duration with no preparation delay, which is why
        // the countdown starts at "10".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(materials.getVid()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A call in the wrong state fails as on Android.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @After
    public void tearDown() {
        LocalBroadcastReceiverManager.getInstance().removePromoteMessageListener(listener);
        PromoTestSupport.stop();
    }

    /** Opens the screen and lets its video surface appear, as the window would. */
    private ActivityController<PromoteVideoActivity> open(PromoteInterstitialData extra) {
        // Built from the application context rather than from an activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoteVideoActivity.class);
        intent.putExtra("data", extra);
        ActivityController<PromoteVideoActivity> controller = Robolectric.buildActivity(PromoteVideoActivity.class, intent).setup();
        TextureView video = controller.get().findViewById(R.id.video_player);
        // TextureView gets no surface under Robolectric, so a surface is created and handed over,
        // but only when the screen installed a listener.
        if (video.getSurfaceTextureListener() != null) {
            SurfaceTexture surface = new SurfaceTexture(false);
            // Set on the private field so getSurfaceTexture() returns the same texture the
            // listener receives.
            ReflectionHelpers.setField(video, "mSurface", surface);
            video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
        }
        return controller;
    }

    @Test
    public void playsCountsDownSkipsToLandingOpensStoreAndOffersAssociatedGames() {
        PromoteVideoActivity activity = open(data).get();
        ShadowLooper.idleMainLooper();
        TextView skip = activity.findViewById(R.id.tv_skip);
        TextView countdown = activity.findViewById(R.id.tv_countdown);
        // 10,000 ms of video reads as "10", and skip stays hidden while the delay set in setUp
        // runs.
        assertEquals("10", countdown.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        // Four seconds of clock take the countdown from 10 to 6 and reveal skip.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("6", countdown.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        // Skip shows the landing page synchronously; no idle is needed before this check.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fm_landing_page).getVisibility());
        PromoTestSupport.waitUntil(() -> PromoTestSupport.trackerEvents().contains("inter/skip/com.fenvabex.icecastle"));

        activity.findViewById(R.id.tv_landing_download).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The store is started from the application, so the application's shadow holds the intent.
        assertEquals("market://details?id=com.fenvabex.icecastle", shadowOf(app).getNextStartedActivity().getDataString());
        PromoTestSupport.waitUntil(() -> messages.contains(1001));

        // The associated games came back, so closing the landing page offers them.
        PromoTestSupport.waitUntil(() -> PromoTestSupport.server.received().stream().anyMatch(r -> r.path.equals("/promote/associated")));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.tv_landing_close).performClick();
        ShadowLooper.idleMainLooper();
        // With associated games available, closing the landing page opens a dialog and the screen
        // stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void completionShowsLandingAndTracksIt() {
        PromoteVideoActivity activity = open(data).get();
        // Eleven seconds passes the 10-second duration, so completion fires.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fm_landing_page).getVisibility());
        PromoTestSupport.waitUntil(() -> PromoTestSupport.trackerEvents().contains("inter/complete/com.fenvabex.icecastle"));
    }

    @Test
    public void pausedAndResumedWhilePreparingItStillPlays() {
        // Replaces setUp's entry for the same source with a 1,000 ms preparation delay, so pause
        // and resume happen while the player is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.getMaterials().getVid()), new ShadowMediaPlayer.MediaInfo(10000, 1000));
        ActivityController<PromoteVideoActivity> controller = open(data);
        controller.pause().resume();
        // Five seconds is one second of preparation plus four of playback, so the countdown shows
        // 10 − 4 = 6 and the video has not ended.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, controller.get().findViewById(R.id.fm_landing_page).getVisibility());
        assertEquals("6", ((TextView) controller.get().findViewById(R.id.tv_countdown)).getText().toString());
    }

    @Test
    public void aVideoThatCannotOpenOrIsMissingGivesWayToTheLanding() {
        // setDataSource on this source now throws an IOException, and the screen falls back to the
        // landing page at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(data.getMaterials().getVid()), new IOException("unreachable"));
        assertEquals(View.VISIBLE, open(data).get().findViewById(R.id.fm_landing_page).getVisibility());

        // No video at all: back skips to the landing page.
        data.getMaterials().setVid(null);
        PromoteVideoActivity activity = open(data).get();
        // Calls onKeyDown directly, without dispatching the key through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fm_landing_page).getVisibility());
    }

    @Test
    public void withoutAssociatedDataClosingFinishesAndWithoutDataItFinishesAtOnce() {
        // Without a "data" extra the screen is already finishing when setup returns.
        assertTrue(open(null).get().isFinishing());

        // "Don't show again" on the associated games: the server stops offering them.
        PromoteVideoActivity first = open(data).get();
        // Waits for the first associated-games request before skipping, so the close below finds
        // its reply.
        PromoTestSupport.waitUntil(() -> associatedAnswers() == 1);
        first.findViewById(R.id.tv_skip).performClick();
        first.findViewById(R.id.tv_landing_close).performClick();
        ShadowLooper.idleMainLooper();
        // The decor view of the latest dialog holds the check box and the close button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CheckBox) dialog.findViewById(R.id.cb_attach_not_pop)).setChecked(true);
        dialog.findViewById(R.id.tv_attach_close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the dialog finishes the screen; the server then receives the clickNotPop
        // request.
        assertTrue(first.isFinishing());
        PromoTestSupport.waitUntil(() -> PromoTestSupport.server.received().stream()
                .anyMatch(r -> r.path.equals("/promote/associated/clickNotPop")));

        PromoteVideoActivity second = open(data).get();
        // A count of 2 means this screen's own request has been received.
        PromoTestSupport.waitUntil(() -> associatedAnswers() == 2);
        second.findViewById(R.id.tv_skip).performClick();
        second.findViewById(R.id.tv_landing_close).performClick();
        // No idle runs between the close click and this check, so the finish must happen
        // synchronously here.
        assertTrue(second.isFinishing());
    }

    private static long associatedAnswers() {
        // Idles first, so replies posted to the main looper are delivered while waitUntil polls;
        // the count is of requests the server received, not of replies.
        ShadowLooper.idleMainLooper();
        return PromoTestSupport.server.received().stream().filter(r -> r.path.equals("/promote/associated")).count();
    }
}

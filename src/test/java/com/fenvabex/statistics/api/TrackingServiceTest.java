/*
 * Builds TrackingService instances against a fresh stub server and checks what they post. Events
 * wait until AuidManager has a unique id. Each request is signed with the MD5 of its body plus the
 * app key, carries that id as udid, and goes to a path chosen by event type. A rejected post is
 * only logged, and the install or active report is delayed. setUp resets the shared AuidManager to
 * an empty UNKNOWN id, and tearDown releases it and stops the server. Results are read from the
 * server's received requests and from log lines under the "fenvabex-statistics" tag.
 */
package com.fenvabex.statistics.api;

import static com.fenvabex.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvabex.AppActivity;
import com.fenvabex.TestSupport;
import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.auid.AuidManager;
import com.fenvabex.auid.Options;
import com.fenvabex.auid.bean.AuidInfo;
import com.fenvabex.auid.bean.AuidType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // AuidManager is a process-wide object: start each test with no id found yet.
        AuidManager.INSTANCE.release();
        // auidInfo is static, so set(null, ...) replaces it. Until initUniqueId runs, no id is
        // available and queued events stay unsent.
        Field info = AuidManager.class.getDeclaredField("auidInfo");
        info.setAccessible(true);
        info.set(null, new AuidInfo("", AuidType.UNKNOWN));
    }

    @After
    public void tearDown() {
        AuidManager.INSTANCE.release();
        server.stop();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero digits; %032x pads the digest back to 32 hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private List<String> trackLogs(String start) {
        return ShadowLog.getLogsForTag("fenvabex-statistics").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith(start)).collect(Collectors.toList());
    }

    private StubServer.Request received(String path) {
        // Returns the first request on the path, or fails the test if none arrived.
        return server.received().stream().filter(r -> r.path.equals(path)).findFirst().orElseThrow();
    }

    @Test
    public void eventsWaitForTheUniqueIdThenPostSignedToTheirPaths() throws Exception {
        String appKey = app.getPackageName();
        // With -1 in the third argument, the custom event body has no groupId. The rejected-post
        // test passes 3 and gets groupId 3.
        TrackingService service = new TrackingService(app, appKey, -1, false, false, 0);
        service.trackCustomEvent(false, true, "level_up", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        service.trackPurchase("USD", 0.99, "coins_100");
        PromoTrackParameters promo = new PromoTrackParameters();
        promo.setAdAppId("com.example.other");
        promo.setAction("click");
        promo.setExtData(PromoTrackParameters.KEY_POSITION, "pause");
        promo.setExtData(PromoTrackParameters.KEY_PICTURE_IDS, "17");
        service.trackInnerPromo(promo);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the server has received nothing, because no unique id exists yet.
        assertTrue(server.received().isEmpty());

        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder().enableGoogleSetID(true).build());
        AuidManager.INSTANCE.initUniqueId();
        // Once the id is ready, all three queued events post and each logs a success.
        await(() -> trackLogs("Track success.").size() == 3);

        String udid = AuidManager.INSTANCE.getUniqueIdInfo().getId();
        assertFalse(udid.isEmpty());
        for (StubServer.Request request : server.received()) {
            // Each request's "sign" header must equal md5(body + appKey), and its udid must be the
            // id AuidManager found.
            assertEquals(md5(request.body + appKey), request.header("sign"));
            assertEquals(udid, request.json().path("udid").asText());
        }
        JsonNode custom = received("/v2/event_custom").json();
        assertEquals("custom", custom.path("actionType").asText());
        assertEquals("level_up", custom.path("customEvent").asText());
        assertEquals("1", custom.path("v1").asText());
        // Nine values were passed; v1 and v8 are checked.
        assertEquals("8", custom.path("v8").asText());
        assertEquals("GOOGLE_PLAY", custom.path("channel").asText());
        assertFalse(custom.has("groupId"));

        JsonNode purchase = received("/v2/event_pre").json();
        assertEquals("purchase", purchase.path("actionType").asText());
        // A delta of 0 requires the cost to arrive exactly as 0.99.
        assertEquals(0.99, purchase.path("purchaseCost").asDouble(), 0);
        assertEquals("coins_100", purchase.path("purchaseItem").asText());

        JsonNode inner = received("/v2/promo").json();
        assertEquals("inner", inner.path("adSource").asText());
        assertEquals("click", inner.path("actionType").asText());
        assertEquals("com.example.other", inner.path("promotedAppId").asText());
        // The extra-data keys become adShowType ("pause") and pictureId ("17") in the /v2/promo
        // body.
        assertEquals("pause", inner.path("adShowType").asText());
        assertEquals("17", inner.path("pictureId").asText());
    }

    @Test
    public void aRejectedPostIsOnlyLogged() throws Exception {
        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder().enableGoogleSetID(true).build());
        AuidManager.INSTANCE.initUniqueId();
        shadowOf(Looper.getMainLooper()).idle();

        // Signed with a key the server does not hold for this app.
        new TrackingService(app, "another-key", 3, false, false, 0).trackCustomEvent(true, false, "tutorial_done");
        await(() -> !trackLogs("Track failed.").isEmpty());

        // The failure log names the path without "/v2", the event name, and the HTTP status 401.
        assertEquals("Track failed. Join = /event_pre | actionType = tutorial_done | msg = 401", trackLogs("Track failed.").get(0));
        JsonNode body = received("/v2/event_pre").json();
        assertEquals(3, body.path("groupId").asInt());
        assertEquals("tp_pay", body.path("actionSource").asText());
    }

    @Test
    public void delayedInstallSurvivesAnotherActivityEndingAndASecondGameScreenReportsActive() throws Exception {
        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder().enableGoogleSetID(true).build());
        AuidManager.INSTANCE.initUniqueId();
        // The activity is only instantiated, not created; the service is told about it through its
        // lifecycle callbacks.
        Activity game = Robolectric.buildActivity(AppActivity.class).get();
        // Waits 4 s for a group, as with forceWait and none set.
        TrackingService service = new TrackingService(app, app.getPackageName(), -1, true, false, 0);

        service.onActivityCreated(game, null);
        // Destroying a different activity must not cancel the install that is still waiting.
        service.onActivityDestroyed(Robolectric.buildActivity(PrivacyPageActivity.class).get());
        // Four seconds of main-looper time reach the end of the wait. The post itself is then
        // polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> trackLogs("Track success.").size() == 1);
        // The game screen created again in the same process, as after a rotation.
        service.onActivityCreated(game, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> trackLogs("Track success.").size() == 2);

        assertEquals("install", server.received().get(0).json().path("actionType").asText());
        assertEquals("active", server.received().get(1).json().path("actionType").asText());
    }

    @Test
    public void anAppWithoutMetaDataStillTracksWithNoChannel() throws Exception {
        // With no meta-data bundle, tracking still succeeds and the body simply has no channel
        // field.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        AuidManager.INSTANCE.setContext(app).setOptions(new Options.Builder().enableGoogleSetID(true).build());
        AuidManager.INSTANCE.initUniqueId();

        new TrackingService(app, app.getPackageName(), -1, false, false, 0).trackPurchase("USD", 0.99, "coins_100");
        await(() -> trackLogs("Track success.").size() == 1);
        assertFalse(received("/v2/event_pre").json().has("channel"));
    }
}

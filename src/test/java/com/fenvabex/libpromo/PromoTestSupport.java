package com.fenvabex.libpromo;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.network.http.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test support: the stub server behind the server setting (the application starts the SDK), waiting. */
final class PromoTestSupport {
    static StubServer server;

    private PromoTestSupport() {
    }

    static void start() throws IOException {
        server = StubServer.start(0);
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.url());
    }

    static void stop() {
        try {
            LocalBroadcastReceiverManager.getInstance().removePromoteMessageListener(PromoteMoreGameAd.getInstance());
        } catch (RuntimeException notInitialised) {
            // no more-game ad in this test
        }
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The tracker events the server accepted so far, as "adType/actionType/promotedAppId". */
    static List<String> trackerEvents() {
        List<String> events = new ArrayList<>();
        for (StubServer.Request request : server.received()) {
            if (request.path.equals("/promote/tracker")) {
                try {
                    JsonNode event = request.json();
                    events.add(event.path("adType").asText() + "/" + event.path("actionType").asText()
                            + "/" + event.path("promotedAppId").asText());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return events;
    }

    /** A game activity holding the SDK frame ("view_frame") the more-game button goes in. */
    static Activity gameActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout frame = new RelativeLayout(activity);
        frame.setTag("view_frame");
        activity.setContentView(frame);
        return activity;
    }
}

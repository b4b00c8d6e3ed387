/*
 * Tests the promotion data request against the stub server that PromoTestSupport starts. The
 * more-game ad posts its app and device parameters, maps the answer into PromoteMoreGameData and
 * passes it to the page it starts. Each kind of failure reaches onFailed with its own message.
 * Results arrive from other threads, so the tests wait with waitUntil, which also runs the main
 * looper.
 */
package com.fenvabex.libpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvabex.libpromo.api.PromoteDataRequestImp;
import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.api.PromoteRequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromoteDataRequestTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PromoTestSupport.start();
        activity = PromoTestSupport.gameActivity();
    }

    @After
    public void tearDown() {
        PromoTestSupport.stop();
    }

    @Test
    public void moreGameLoadPostsParamsAndMapsData() throws Exception {
        PromoteMoreGameAd.initMoreGameAd(activity);
        PromoteMoreGameAd ad = PromoteMoreGameAd.getInstance();
        // Loading goes over HTTP; isLoaded is polled while the main looper runs.
        ad.loadAd();
        PromoTestSupport.waitUntil(ad::isLoaded);

        // The first request to /promote/moregame; get() fails the test if the ad never posted
        // there.
        JsonNode posted = PromoTestSupport.server.received().stream()
                .filter(r -> r.path.equals("/promote/moregame")).findFirst().get().json();
        assertEquals("com.fenvabex.frozenworld", posted.path("appId").asText());
        assertEquals("GOOGLE_PLAY", posted.path("channel").asText());
        assertEquals("ANDR", posted.path("deviceType").asText());
        assertTrue(posted.path("installList").isArray());

        // The page opens with the mapped data.
        ad.show();
        PromoteMoreGameData data = (PromoteMoreGameData) org.robolectric.Shadows.shadowOf(activity)
                .getNextStartedActivity().getSerializableExtra("data");
        assertEquals("Ice Castle", data.getaPoolData().get(0).getAppName());
        assertTrue(data.getaPoolData().get(0).isIsNew());
        assertEquals(1, data.getbPoolData().size());
        assertEquals("Glacier Puzzle", data.getVidData().get(0).getAppName());
        assertEquals(2, data.getSmallIcons().size());
    }

    @Test
    public void otherActEmptyBadJsonAndHttpFailureEndInOnFailed() throws Exception {
        // Stub routes for an empty 200 body and for a truncated JSON body.
        StubServer.route("/promote/test/empty", request -> new StubServer.Response(200, ""));
        StubServer.route("/promote/test/bad", request -> new StubServer.Response(200, "{\"act\":1,"));
        String base = "https://gamepromote.vendor-cn.example/promote/";
        PromoteDataRequestImp<PromoteMoreGameData> request = new PromoteDataRequestImp<>(activity, PromoteMoreGameData.class);
        List<String> results = new ArrayList<>();
        // Results are added in arrival order, and each wait below lets one request finish before
        // the next starts, so index i belongs to request i.
        PromoteRequestCallback<PromoteMoreGameData> callback = new PromoteRequestCallback<PromoteMoreGameData>() {
            @Override
            public void onSuccess(PromoteMoreGameData data) {
                results.add("success");
            }

            @Override
            public void onFailed(String error) {
                results.add(error);
            }
        };
        // An app the server has no data for answers act 0.
        request.requestPromoteAd(base + "moregame", "{\"appId\":\"com.unknown\",\"channel\":\"GOOGLE_PLAY\"}", callback);
        PromoTestSupport.waitUntil(() -> results.size() == 1);
        request.requestPromoteAd(base + "test/empty", "{}", callback);
        PromoTestSupport.waitUntil(() -> results.size() == 2);
        request.requestPromoteAd(base + "test/bad", "{}", callback);
        PromoTestSupport.waitUntil(() -> results.size() == 3);
        // No route is registered for test/missing, so this request ends as an HTTP failure.
        request.requestPromoteAd(base + "test/missing", "{}", callback);
        PromoTestSupport.waitUntil(() -> results.size() == 4);

        // The messages are compared exactly, trailing spaces included.
        assertEquals("Server callback error (no promote data for this app and channel). ", results.get(0));
        assertEquals("Callback is null.", results.get(1));
        assertEquals("Parser data json failed. ", results.get(2));
        assertEquals("Http error or interval error. ", results.get(3));
    }
}

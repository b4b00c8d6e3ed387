// Part of the vendor stub server (see StubServer): the tracking events of TrackingService. An
// event is accepted only when its "sign" header is the lowercase hex MD5 of the body followed by
// the app's appKey, which is its appId (the package name), as the app keys its signs.
package stubserver;


final class Tracking {

    private Tracking() {
    }

    static void register() {
        // The release endpoint and the debug one, each with its three joins.
        for (String base : new String[]{"/v2", "/log_entry"}) {
            for (String join : new String[]{"/event_pre", "/event_custom", "/promo"}) {
                StubServer.route(base + join, request -> {
                    String appKey = request.json().path("appId").asText();
                    if (appKey.isEmpty() || !StubServer.md5(request.body + appKey).equals(request.header("sign"))) {
                        return new StubServer.Response(401, "{\"code\":401,\"msg\":\"sign mismatch\"}");
                    }
                    return StubServer.Response.ok("{\"code\":0,\"msg\":\"ok\"}");
                });
            }
        }
    }
}
